// Stand-in for the Facebook SDK's LoginResult (outside SDK, not served here): the app only names it.
package com.facebook.login;

/**
 * Carries no access token or granted permissions, unlike the SDK's LoginResult.
 */
public final class LoginResult {}
