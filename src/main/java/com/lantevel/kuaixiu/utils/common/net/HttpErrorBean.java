package com.lantevel.kuaixiu.utils.common.net;

import org.json.JSONObject;

/** Why a request failed: the server's reply when there was one, else null (no answer). */
public class HttpErrorBean {
	private final JSONObject response;

	public HttpErrorBean(JSONObject response) {
		this.response = response;
	}

	public JSONObject getResponse() {
		return response;
	}
}
