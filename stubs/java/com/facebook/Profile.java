// Stand-in for the Facebook SDK's Profile (outside SDK, not served here), under the obfuscated names
// the app reads: a (id), e (name), b() (picture URI).
package com.facebook;

import android.net.Uri;

public final class Profile {
	public final String a;
	public final String e;

	public Profile(String id, String name) {
		a = id;
		e = name;
	}

	public Uri b() {
		return Uri.parse("https://graph.facebook.com/" + a + "/picture");
	}
}
