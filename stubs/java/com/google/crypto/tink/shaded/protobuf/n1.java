// Stand-in for the obfuscated SDK helper com.google.crypto.tink.shaded.protobuf.n1 (outside SDK, not
// served here) that the Facebook code calls: z() is the current access token, or null.
package com.google.crypto.tink.shaded.protobuf;

import com.facebook.AccessToken;
import com.facebook.AccessTokenManager;

public final class n1 {
	public static AccessToken z() {
		return AccessTokenManager.f.k().current;
	}
}
