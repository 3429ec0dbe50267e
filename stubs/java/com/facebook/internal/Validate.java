// Stand-in for the Facebook SDK's Validate (outside SDK, not served here): m is the obfuscated notNull.
package com.facebook.internal;

public final class Validate {
	public static void m(Object argument, String name) {
		if (argument == null)
			throw new NullPointerException("Argument '" + name + "' cannot be null");
	}
}
