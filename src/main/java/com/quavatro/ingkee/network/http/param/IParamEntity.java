/*
 * Serializable contract for request parameters whose setters for URL, request info and headers
 * return a ParamEntity, so calls can be chained.
 */
package com.quavatro.ingkee.network.http.param;

import app.network.request.RequestInfo;

import java.io.Serializable;
import java.util.LinkedHashMap;

public interface IParamEntity extends Serializable {
	ParamEntity requestUrl(String url);
	
	RequestInfo getBuilder();
	
	ParamEntity builder(RequestInfo builder);
	
	ParamEntity headers(LinkedHashMap headerMap);
	
}
