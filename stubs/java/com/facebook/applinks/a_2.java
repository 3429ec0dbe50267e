// Stand-in for the Facebook SDK's obfuscated deferred-app-link fetch com.facebook.applinks.a_2
// (outside SDK, not served here). The stand-in knows no link that led to this install, so the
// handler gets null.
package com.facebook.applinks;

import android.content.Context;
import android.util.Log;

public final class a_2 implements Runnable {
	private final String applicationId;
	private final AppLinkData.CompletionHandler handler;

	public a_2(Context context, String applicationId, AppLinkData.CompletionHandler handler) {
		this.applicationId = applicationId;
		this.handler = handler;
	}

	@Override
	public void run() {
		Log.i("AppLinkData", "no deferred app link for application " + applicationId);
		handler.onDeferredAppLinkDataFetched(null);
	}
}
