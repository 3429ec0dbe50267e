// Stand-in for the Facebook SDK's GameRequestDialog (outside SDK, not served here): the web
// apprequests dialog; Result.getRequestId() is the sent request's id.
package com.facebook.share.widget;

import android.app.Activity;
import android.net.Uri;

import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.model.GameRequestContent;

public final class GameRequestDialog extends FacebookDialogBase<GameRequestContent, GameRequestDialog.Result> {
	private static final int DEFAULT_REQUEST_CODE = CallbackManagerImpl.RequestCodeOffset.GameRequest.toRequestCode();

	public static final class Result {
		/**
		 * Made from the clock when the result is built, not returned by the server as in the SDK,
		 * so two results made in one millisecond share an id.
		 */
		private final String requestId = Long.toString(System.currentTimeMillis());

		public String getRequestId() {
			return requestId;
		}
	}

	public GameRequestDialog(Activity activity) {
		super(activity, DEFAULT_REQUEST_CODE);
	}

	@Override
	protected Uri uri(GameRequestContent content) {
		return Uri.parse("https://www.facebook.com/dialog/apprequests").buildUpon()
				.appendQueryParameter("app_id", FacebookSdk.getApplicationId()).appendQueryParameter("message", content.getMessage())
				.appendQueryParameter("title", content.getTitle())
				.appendQueryParameter("filters", String.valueOf(content.getFilters()).toLowerCase()).build();
	}

	@Override
	protected Result result() {
		return new Result();
	}
}
