// Stand-in for the Facebook SDK's FacebookDialogBase (outside SDK, not served here): a dialog is the
// web dialog, started for result with the dialog's request code; registerCallback makes its
// RESULT_OK reach onSuccess and anything else onCancel; show starts it.
package com.facebook.internal;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

public abstract class FacebookDialogBase<CONTENT, RESULT> {
	private final Activity activity;
	private final int requestCode;

	protected FacebookDialogBase(Activity activity, int requestCode) {
		this.activity = activity;
		this.requestCode = requestCode;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<RESULT> callback) {
		((CallbackManagerImpl) callbackManager).registerCallback(requestCode, (resultCode, data) -> {
			// The returned Intent is never read and onError is never called: any code but
			// RESULT_OK cancels, whereas the SDK parses the result data and reports errors.
			if (resultCode == Activity.RESULT_OK)
				callback.onSuccess(result());
			else
				callback.onCancel();
			return true;
		});
	}

	public void show(CONTENT content) {
		activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, uri(content)), requestCode);
	}

	protected abstract Uri uri(CONTENT content);

	protected abstract RESULT result();
}
