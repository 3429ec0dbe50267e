// Stand-in for the Facebook SDK's AppLinkData (outside SDK, not served here): a (obfuscated) is the
// link's target URI.
package com.facebook.applinks;

import android.net.Uri;

public final class AppLinkData {
	public interface CompletionHandler {
		void onDeferredAppLinkDataFetched(AppLinkData data);
	}

	public Uri a;
}
