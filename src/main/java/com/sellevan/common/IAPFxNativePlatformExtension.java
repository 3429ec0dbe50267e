/*
 * Starts a native in-app purchase by loading a URL under a fixed request code, then reports the
 * activity result to the native side under "fx_native_iap_purchase".
 */
package com.sellevan.common;

import android.content.Intent;
import android.os.Bundle;

import com.GHL.Log;
import com.sandbox.Activity;
import com.sandbox.PlatformExtension;

public class IAPFxNativePlatformExtension extends PlatformExtension {
	BaseActivity	m_activity;
	/**
	 * Request code that lets onActivityResult recognise the result of a purchase started here.
	 */
	private static final int FX_NATIVE_PURCHASE = 100500200;
	private final String TAG = "iap-fx_native";
	public IAPFxNativePlatformExtension () {
	}

	/**
	 * Needs onActivityCreated to have stored the activity first.
	 */
	public boolean fxNativeIapPurchase (String url) {
		return m_activity.loadUrl (url, FX_NATIVE_PURCHASE);
	}
	
	@Override
	public void onActivityCreated (Activity activity, Bundle savedInstanceState) {
		super.onActivityCreated (activity, savedInstanceState);
		m_activity = (BaseActivity) activity;
	}

	@Override
	public boolean onActivityResult (Activity activity, int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case FX_NATIVE_PURCHASE:
			Log.i(TAG, "onActivityResult : " + requestCode + "/" + resultCode);
			// -1 is Activity.RESULT_OK: the purchase JSON from the "data" extra is forwarded. Any
			// other result is reported as "close".
			if (resultCode == -1) {
				String purchaseJson = data.getStringExtra("data");
				PlatformExtension.nativeResponse("fx_native_iap_purchase", purchaseJson);
			} else {
				PlatformExtension.nativeResponse("fx_native_iap_purchase", "close");
			}
			return true; /* consumed */
		default:
			return false;
		}
	}
	

	@Override
	public String process (Activity activity, String what, String data) {
		Log.i(TAG, "process : ");
		// Returns "pending" because the outcome arrives later through onActivityResult. Returns
		// "failed" when the URL cannot be loaded, and null for any other command.
		if (what.equals ("fx_native_iap_purchase")) {
			if (fxNativeIapPurchase (data)) {
				Log.i(TAG, "return pending");
				return "pending";
			} else {
				Log.i(TAG, "return failed");
				return "failed";
			}
		}
		return null;
	}

}
