// Stand-in for the obfuscated SDK helper com.applovin.impl.a9_2 (outside SDK, not served here) that
// the Facebook code calls: a(kind) is the request code of the SDK's activity kind (1 = login,
// 2 = share, 3 = game request), counted from the SDK's offset 0xface.
package com.applovin.impl;

public final class a9_2 {
	public static int a(int kind) {
		return 0xface + kind;
	}
}
