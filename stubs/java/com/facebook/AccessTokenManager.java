// Stand-in for the Facebook SDK's AccessTokenManager (outside SDK, not served here): holds the
// current token; f.k() is the obfuscated getInstance, c(token, save) sets the current token.
package com.facebook;

import android.util.Log;

public final class AccessTokenManager {
	public static final AccessTokenManager f = new AccessTokenManager();
	public AccessToken current;

	public AccessTokenManager k() {
		return f;
	}

	public void c(AccessToken token, boolean save) {
		current = token;
		Log.i("AccessTokenManager", "current token " + (token != null ? "of user " + token.userId : "cleared"));
	}
}
