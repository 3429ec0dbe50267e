// Stand-in for the Facebook SDK's obfuscated helper com.facebook.r_2 (outside SDK, not served here):
// FensaTix reads its instance a.
package com.facebook;

public final class r_2 {
	public static final r_2 a = new r_2();
}
