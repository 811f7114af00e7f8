/*
 * Parameter holder for a raw byte body, kept in its public fields. Each interface method returns
 * null without storing its argument.
 */
package com.quavatro.ingkee.network.http.param;

import app.network.request.RequestInfo;

import java.util.LinkedHashMap;

public class ParamByteEntity implements IParamEntity {
	public String requestUrl;
	public byte[] bytes;

	@Override
	public ParamEntity requestUrl(String url) {
		return null;
	}

	@Override
	public RequestInfo getBuilder() {
		return null;
	}

	@Override
	public ParamEntity builder(RequestInfo builder) {
		return null;
	}

	@Override
	public ParamEntity headers(LinkedHashMap headerMap) {
		return null;
	}

}
