// Stand-in for the Facebook SDK's LoginManager (outside SDK, not served here). The login screen is
// the web login dialog, started for result with the login request code; its RESULT_OK signs a new
// user of this device in (token, then the profile from the graph), anything else cancels.
package com.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.AuthenticationToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.internal.CallbackManagerImpl;

import java.util.Collection;

public final class LoginManager {
	private static LoginManager s_instance;
	private final SharedPreferences sharedPreferences = FacebookSdk.getApplicationContext().getSharedPreferences("com.facebook.loginManager", Context.MODE_PRIVATE);

	public static synchronized LoginManager getInstance() {
		if (s_instance == null)
			s_instance = new LoginManager();
		return s_instance;
	}

	/** The callback gets the results of logins started under the login request code. */
	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		if (!(callbackManager instanceof CallbackManagerImpl)) {
			throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
		}
		((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(),
				(resultCode, data) -> onActivityResult(resultCode, data, callback));
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		Uri dialog = Uri.parse("https://www.facebook.com/dialog/oauth").buildUpon()
				.appendQueryParameter("client_id", FacebookSdk.getApplicationId())
				.appendQueryParameter("scope", String.join(",", permissions)).build();
		activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, dialog),
				CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode());
	}

	/** Clears the current token, the authentication token and the profile; express login is no longer allowed. */
	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
		AuthenticationToken.setCurrentAuthenticationToken(null);
		Profile.setCurrentProfile(null);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("express_login_allowed", false);
		editor.apply();
	}

	public boolean onActivityResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
		if (resultCode != Activity.RESULT_OK) {
			Log.i("LoginManager", "login cancelled");
			callback.onCancel();
			return true;
		}
		// The returned Intent is never read, unlike in the SDK, which takes the token from it.
		// Each RESULT_OK signs in a new user whose id is 100001 plus the number of users
		// GraphRequest already holds, so the first login gets "100001" and the second "100002".
		AccessToken token = new AccessToken(Long.toString(100001 + GraphRequest.users.size()));
		GraphRequest.users.add(token.userId);
		AccessToken.setCurrentAccessToken(token);
		callback.onSuccess(new LoginResult());
		new GraphRequest(token, "/me", null, HttpMethod.GET, response -> {
			if (response.getError() == null)
				Profile.setCurrentProfile(new Profile(response.getJSONObject().optString("id"), response.getJSONObject().optString("name")));
		}).executeAsync();
		return true;
	}
}
