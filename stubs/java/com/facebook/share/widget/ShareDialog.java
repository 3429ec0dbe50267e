// Stand-in for the Facebook SDK's ShareDialog (outside SDK, not served here): the web share dialog.
package com.facebook.share.widget;

import android.app.Activity;
import android.net.Uri;

import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public final class ShareDialog extends FacebookDialogBase<ShareLinkContent, Sharer.Result> {
	public ShareDialog(Activity activity) {
		super(activity, CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode());
	}

	@Override
	protected Uri uri(ShareLinkContent content) {
		// Always the web dialog here; the real ShareDialog can also share through the Facebook
		// app.
		return Uri.parse("https://www.facebook.com/dialog/share").buildUpon()
				.appendQueryParameter("app_id", FacebookSdk.getApplicationId()).appendQueryParameter("href", String.valueOf(content.getContentUrl())).build();
	}

	@Override
	protected Sharer.Result result() {
		return new Sharer.Result();
	}
}
