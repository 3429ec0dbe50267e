// Stand-in for the Facebook SDK's renamed authentication token holder authentication.AuthenticationTokenStore
// (outside SDK, not served here): keeps the current authentication token.
package authentication;

public final class AuthenticationTokenStore {
	private static String s_current;

	public static void setCurrentToken(String token) {
		s_current = token;
	}
}
