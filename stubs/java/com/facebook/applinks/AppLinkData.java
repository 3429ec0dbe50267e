// Stand-in for the Facebook SDK's AppLinkData (outside SDK, not served here). The deferred fetch
// hands its handler the link that led to this install, which a test sets in deferredLink; by
// default there is none and the handler gets null.
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.internal.Validate;

public final class AppLinkData {
	public interface CompletionHandler {
		void onDeferredAppLinkDataFetched(AppLinkData data);
	}

	public static volatile Uri deferredLink;
	private Uri targetUri;

	public Uri getTargetUri() {
		return targetUri;
	}

	/** Fetches on the SDK's executor. */
	public static void fetchDeferredAppLinkData(Context context, CompletionHandler completionHandler) {
		Validate.notNull(context, "context");
		Validate.notNull(completionHandler, "completionHandler");
		String applicationId = FacebookSdk.getApplicationId();
		// The background task gets the application context rather than the activity.
		Context applicationContext = context.getApplicationContext();
		FacebookSdk.getExecutor().execute(() -> fetchDeferredAppLinkFromServer(applicationContext, applicationId, completionHandler));
	}

	private static void fetchDeferredAppLinkFromServer(Context applicationContext, String applicationId,
			CompletionHandler completionHandler) {
		Uri link = deferredLink;
		if (link == null) {
			Log.i("AppLinkData", "no deferred app link for application " + applicationId);
			completionHandler.onDeferredAppLinkDataFetched(null);
			return;
		}
		AppLinkData data = new AppLinkData();
		data.targetUri = link;
		Log.i("AppLinkData", "deferred app link " + link);
		completionHandler.onDeferredAppLinkDataFetched(data);
	}
}
