// Stand-in for the Facebook SDK's GraphRequest (outside SDK, not served here): executeAsync()
// answers on the main looper from the stand-in's graph, whose users are those that the
// stand-in's login signed in on this device: /me is the token's user, /me/friends the other users.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GraphRequest {
	public interface Callback {
		void onCompleted(GraphResponse response);
	}

	/** The users that the stand-in's login issued a token to, in order. */
	public static final List<String> users = new ArrayList<>();

	private final AccessToken token;
	private final String path;
	private final Callback callback;

	/**
	 * Parameters and method are ignored here, so a fields parameter changes nothing; the Graph API
	 * returns only the requested fields.
	 */
	public GraphRequest(AccessToken token, String path, Bundle parameters, HttpMethod method, Callback callback) {
		this.token = token;
		this.path = path;
		this.callback = callback;
	}

	public void executeAsync() {
		Log.i("GraphRequest", "GET " + path);
		new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(answer()));
	}

	private GraphResponse answer() {
		if (token == null || token != AccessToken.getCurrentAccessToken())
			return new GraphResponse(null, new FacebookException("invalid access token"));
		try {
			if (path.equals("/me"))
				return new GraphResponse(user(token.userId), null);
			if (path.equals("/me/friends")) {
				JSONArray friends = new JSONArray();
				for (String user : users)
					if (!user.equals(token.userId))
						friends.put(user(user).put("picture",
								new JSONObject().put("data", new JSONObject().put("url", new Profile(user, null).getPictureUri().toString()))));
				return new GraphResponse(new JSONObject().put("data", friends), null);
			}
		} catch (JSONException e) {
			return new GraphResponse(null, new FacebookException(e.toString()));
		}
		return new GraphResponse(null, new FacebookException("unknown path " + path));
	}

	private static JSONObject user(String id) throws JSONException {
		return new JSONObject().put("id", id).put("name", "User " + id);
	}
}
