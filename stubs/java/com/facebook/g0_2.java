// Stand-in for the Facebook SDK's obfuscated helper com.facebook.g0_2 (outside SDK, not served here)
// that FensaTix calls: c() tells whether the SDK reports its own crashes, which it does once
// initialized.
package com.facebook;

public final class g0_2 {
	public static boolean c() {
		return FacebookSdk.o.get();
	}
}
