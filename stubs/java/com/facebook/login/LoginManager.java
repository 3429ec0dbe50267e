// Stand-in for the Facebook SDK's LoginManager (outside SDK, not served here), under the obfuscated
// names the app calls: a() (getInstance), c(activity, permissions) (log in), a (its preferences).
// The login screen is the web login dialog, started for result with the login request code; its
// RESULT_OK signs a new user of this device in (token, then the profile from the graph), anything
// else cancels.
package com.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.applovin.impl.a9_2;
import com.facebook.AccessToken;
import com.facebook.AccessTokenManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.ProfileManager;

import java.util.List;

public final class LoginManager {
	private static LoginManager s_instance;
	public final SharedPreferences a = FacebookSdk.context.getSharedPreferences("com.facebook.loginManager", Context.MODE_PRIVATE);

	public static synchronized LoginManager a() {
		if (s_instance == null)
			s_instance = new LoginManager();
		return s_instance;
	}

	public void c(Activity activity, List<String> permissions) {
		Uri dialog = Uri.parse("https://www.facebook.com/dialog/oauth").buildUpon()
				.appendQueryParameter("client_id", FacebookSdk.b())
				.appendQueryParameter("scope", String.join(",", permissions)).build();
		activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, dialog), a9_2.a(1));
	}

	void onActivityResult(int resultCode, FacebookCallback<LoginResult> callback) {
		if (resultCode != Activity.RESULT_OK) {
			Log.i("LoginManager", "login cancelled");
			callback.onCancel();
			return;
		}
		AccessToken token = new AccessToken(Long.toString(100001 + GraphRequest.users.size()));
		GraphRequest.users.add(token.userId);
		AccessTokenManager.f.k().c(token, true);
		callback.onSuccess(new LoginResult());
		new GraphRequest(token, "/me", null, HttpMethod.GET, response -> {
			if (response.c == null)
				ProfileManager.f.k().a(new Profile(response.b_5.optString("id"), response.b_5.optString("name")), true);
		}).d();
	}
}
