// Stand-in for the Facebook SDK's AuthenticationToken (outside SDK, not served here): keeps the
// current authentication token.
package com.facebook;

public final class AuthenticationToken {
	private static AuthenticationToken s_current;

	public static void setCurrentAuthenticationToken(AuthenticationToken token) {
		s_current = token;
	}
}
