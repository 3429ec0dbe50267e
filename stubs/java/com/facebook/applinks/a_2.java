// Stand-in for the Facebook SDK's obfuscated deferred-app-link fetch com.facebook.applinks.a_2
// (outside SDK, not served here). The handler gets the link that led to this install, which a
// test sets in deferredLink; by default there is none and it gets null.
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

public final class a_2 implements Runnable {
	public static volatile Uri deferredLink;
	private final String applicationId;
	private final AppLinkData.CompletionHandler handler;

	public a_2(Context context, String applicationId, AppLinkData.CompletionHandler handler) {
		this.applicationId = applicationId;
		this.handler = handler;
	}

	@Override
	public void run() {
		Uri link = deferredLink;
		if (link == null) {
			Log.i("AppLinkData", "no deferred app link for application " + applicationId);
			handler.onDeferredAppLinkDataFetched(null);
			return;
		}
		AppLinkData data = new AppLinkData();
		data.a = link;
		Log.i("AppLinkData", "deferred app link " + link);
		handler.onDeferredAppLinkDataFetched(data);
	}
}
