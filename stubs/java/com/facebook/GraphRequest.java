// Stand-in for the Facebook SDK's GraphRequest (outside SDK, not served here): d() (the obfuscated
// executeAsync) answers on the main looper from the stand-in's graph, whose only user is the one the
// stand-in's login signed in: /me is that user, /me/friends is empty (the user has no friends there).
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GraphRequest {
	public interface Callback {
		void onCompleted(GraphResponse response);
	}

	private final AccessToken token;
	private final String path;
	private final Callback callback;

	public GraphRequest(AccessToken token, String path, Bundle parameters, HttpMethod method, Callback callback) {
		this.token = token;
		this.path = path;
		this.callback = callback;
	}

	public void d() {
		Log.i("GraphRequest", "GET " + path);
		new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(answer()));
	}

	private GraphResponse answer() {
		if (token == null || token != AccessTokenManager.f.current)
			return new GraphResponse(null, new FacebookException("invalid access token"));
		try {
			if (path.equals("/me"))
				return new GraphResponse(new JSONObject().put("id", token.userId).put("name", "User " + token.userId), null);
			if (path.equals("/me/friends"))
				return new GraphResponse(new JSONObject().put("data", new JSONArray()), null);
		} catch (JSONException e) {
			return new GraphResponse(null, new FacebookException(e.toString()));
		}
		return new GraphResponse(null, new FacebookException("unknown path " + path));
	}
}
