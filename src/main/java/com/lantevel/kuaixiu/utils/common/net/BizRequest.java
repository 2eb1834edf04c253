package com.lantevel.kuaixiu.utils.common.net;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request to the server: the api path (appended to the base URL), its parameters in the order
 * they were added, optional headers, and whether the body goes as JSON instead of a form.
 */
public class BizRequest {
	private String apiUrl;
	private Map<String, String> headers;
	private boolean needJsonRequest = false;
	private final Map<String, Object> params = new LinkedHashMap<String, Object>();

	public void addRequest(String key, Object value) {
		params.put(key, value);
	}

	public Map<String, Object> toMap() {
		return params;
	}

	public String getApiUrl() {
		return apiUrl;
	}

	public void setApiUrl(String apiUrl) {
		this.apiUrl = apiUrl;
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	public void setHeaders(Map<String, String> headers) {
		this.headers = headers;
	}

	public boolean isNeedJsonRequest() {
		return needJsonRequest;
	}

	public void setNeedJsonRequest(boolean needJsonRequest) {
		this.needJsonRequest = needJsonRequest;
	}
}
