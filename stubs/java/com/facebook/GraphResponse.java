// Stand-in for the Facebook SDK's GraphResponse (outside SDK, not served here): the JSON body, or
// the error.
package com.facebook;

import org.json.JSONObject;

public final class GraphResponse {
	private final FacebookException error;
	private final JSONObject jsonObject;

	GraphResponse(JSONObject body, FacebookException error) {
		jsonObject = body;
		this.error = error;
	}

	public FacebookException getError() {
		return error;
	}

	public JSONObject getJSONObject() {
		return jsonObject;
	}
}
