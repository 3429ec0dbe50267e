// Stand-in for the Facebook SDK's AccessTokenManager (outside SDK, not served here): holds the
// current token.
package com.facebook;

import android.util.Log;

public final class AccessTokenManager {
	private static final AccessTokenManager s_instance = new AccessTokenManager();
	private AccessToken currentAccessToken;

	public static AccessTokenManager getInstance() {
		return s_instance;
	}

	public AccessToken getCurrentAccessToken() {
		return currentAccessToken;
	}

	/**
	 * Memory only; the SDK also caches the token on disk.
	 */
	public void setCurrentAccessToken(AccessToken token) {
		currentAccessToken = token;
		Log.i("AccessTokenManager", "current token " + (token != null ? "of user " + token.userId : "cleared"));
	}
}
