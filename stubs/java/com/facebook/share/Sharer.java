// Stand-in for the Facebook SDK's Sharer (outside SDK, not served here): its Result is only named.
package com.facebook.share;

public interface Sharer {
	/**
	 * Has no post id, unlike the SDK's Sharer.Result.
	 */
	final class Result {}
}
