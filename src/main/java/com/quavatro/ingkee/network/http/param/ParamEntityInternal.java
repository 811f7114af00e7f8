/*
 * Adds a string parameter map and a nested path record to ParamEntity; the record holds one
 * request's URL, caching flag, expiry time, priority and request info.
 */
package com.quavatro.ingkee.network.http.param;

import com.quavatro.ingkee.network.http.priority.Priority;

import app.network.request.RequestInfo;

import java.util.Map;

public class ParamEntityInternal extends ParamEntity {
	public Map<String, String> paramsMap;
	public RequestPath path;

	public static class RequestPath {
		public String url;
		public boolean cacheable;
		public long expireTime;
		public Priority priority;
		public RequestInfo builder;
	}
}
