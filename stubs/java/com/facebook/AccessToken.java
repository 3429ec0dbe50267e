// Stand-in for the Facebook SDK's AccessToken (outside SDK, not served here): the token the
// stand-in's login issues to a user; l is the obfuscated static Date field the app reads.
package com.facebook;

import java.util.Date;

public final class AccessToken {
	/** The expiry of the tokens the stand-in issues: they do not expire. */
	public static final Date l = new Date(Long.MAX_VALUE);
	public final String userId;

	public AccessToken(String userId) {
		this.userId = userId;
	}
}
