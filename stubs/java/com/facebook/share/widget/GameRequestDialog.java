// Stand-in for the Facebook SDK's GameRequestDialog (outside SDK, not served here): the web
// apprequests dialog; f (obfuscated) is its request code, Result.a the sent request's id.
package com.facebook.share.widget;

import android.app.Activity;
import android.net.Uri;

import com.applovin.impl.a9_2;
import com.facebook.FacebookSdk;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.model.GameRequestContent;

public final class GameRequestDialog extends FacebookDialogBase<GameRequestContent, GameRequestDialog.Result> {
	public static final int f = a9_2.a(3);

	public static final class Result {
		public final String a = Long.toString(System.currentTimeMillis());
	}

	public GameRequestDialog(Activity activity, int requestCode) {
		super(activity, requestCode);
	}

	@Override
	protected Uri uri(GameRequestContent content) {
		return Uri.parse("https://www.facebook.com/dialog/apprequests").buildUpon()
				.appendQueryParameter("app_id", FacebookSdk.b()).appendQueryParameter("message", content.message)
				.appendQueryParameter("title", content.title).appendQueryParameter("filters", content.filters).build();
	}

	@Override
	protected Result result() {
		return new Result();
	}
}
