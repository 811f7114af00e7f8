/*
 * Chainable parameter holder. Each setter stores its argument in the matching public field and
 * returns this, so requestUrl(u).headers(h) fills one object, and the header map is kept by
 * reference.
 */
package com.quavatro.ingkee.network.http.param;

import app.network.request.RequestInfo;

import java.util.LinkedHashMap;

public class ParamEntity implements IParamEntity {
	public String requestUrl;
	public RequestInfo builder;
	public LinkedHashMap headerMap;

	@Override
	public ParamEntity requestUrl(String url) {
		this.requestUrl = url;
		return this;
	}

	@Override
	public RequestInfo getBuilder() {
		return builder;
	}

	@Override
	public ParamEntity builder(RequestInfo builder) {
		this.builder = builder;
		return this;
	}

	@Override
	public ParamEntity headers(LinkedHashMap headerMap) {
		this.headerMap = headerMap;
		return this;
	}
}
