// Stand-in for the Facebook SDK's ShareDialog (outside SDK, not served here): the web share dialog.
package com.facebook.share.widget;

import android.app.Activity;
import android.net.Uri;

import com.applovin.impl.a9_2;
import com.facebook.FacebookSdk;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public final class ShareDialog extends FacebookDialogBase<ShareLinkContent, Sharer.Result> {
	public ShareDialog(Activity activity) {
		super(activity, a9_2.a(2));
	}

	@Override
	protected Uri uri(ShareLinkContent content) {
		return Uri.parse("https://www.facebook.com/dialog/share").buildUpon()
				.appendQueryParameter("app_id", FacebookSdk.b()).appendQueryParameter("href", String.valueOf(content.link)).build();
	}

	@Override
	protected Sharer.Result result() {
		return new Sharer.Result();
	}
}
