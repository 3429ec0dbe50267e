// Stand-in for the Facebook SDK's GraphResponse (outside SDK, not served here), under the obfuscated
// field names the app reads: c (error) and b_5 (the JSON body).
package com.facebook;

import org.json.JSONObject;

public final class GraphResponse {
	public final FacebookException c;
	public final JSONObject b_5;

	GraphResponse(JSONObject body, FacebookException error) {
		b_5 = body;
		c = error;
	}
}
