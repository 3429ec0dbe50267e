// Stand-in for the Facebook SDK's AccessToken (outside SDK, not served here): the token the
// stand-in's login issues to a user.
package com.facebook;

public final class AccessToken {
	public final String userId;

	public AccessToken(String userId) {
		this.userId = userId;
	}

	public static AccessToken getCurrentAccessToken() {
		return AccessTokenManager.getInstance().getCurrentAccessToken();
	}

	public static void setCurrentAccessToken(AccessToken accessToken) {
		AccessTokenManager.getInstance().setCurrentAccessToken(accessToken);
	}
}
