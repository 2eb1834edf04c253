package com.lantevel.kuaixiu.utils.common.net;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A server reply parsed as a JSON object. The result value is 200 whenever the reply was read and
 * parsed: the outcome the server reports (success_code) is left to the callers.
 */
public class BizResponse {
	public static final int RESULT_OK = 200;

	private final JSONObject rawResponse;

	private BizResponse(JSONObject rawResponse) {
		this.rawResponse = rawResponse;
	}

	public static BizResponse str2Response(String data) throws JSONException {
		return new BizResponse(new JSONObject(data));
	}

	/** Null when there is no stream (a status other than 200) or the body is not a JSON object. */
	public static BizResponse in2Response(InputStream in) throws IOException {
		if (in == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		try {
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
		try {
			return str2Response(new String(out.toByteArray(), "UTF-8"));
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	public int getResultValue() {
		return RESULT_OK;
	}

	public JSONObject getRawResponse() {
		return rawResponse;
	}
}
