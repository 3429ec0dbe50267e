/*
 * Activity base whose lifecycle overrides only log and then delegate to BaseActivity. onCreate
 * loads the library first, and gameGDPRAccepted moves the startWithGDPRAccepted(true) call onto
 * the UI thread through syncRunOnUiThread.
 */
package com.sellevan.common;

import android.os.Bundle;

import com.GHL.Log;

abstract public class MRGSActivity extends BaseActivity {
	private final String TAG = "MRGSActivity (no_mrgs)";

	/**
	 * It only logs here; subclasses can override it to act on consent.
	 */
	public void startWithGDPRAccepted(boolean result) {
		Log.i(TAG, "startWithGDPRAccepted");
	}
	
	@Override
	public void gameGDPRAccepted() {
		Log.i(TAG, "gameGDPRAccepted");
		syncRunOnUiThread(new Runnable() {
			@Override
			public void run() {
				startWithGDPRAccepted(true);
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");
		// This runs before super.onCreate, so whatever it loads is in place before BaseActivity's
		// onCreate runs.
		ensureLoadLibrary();
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStart() {
		Log.i(TAG, "onStart");
		super.onStart();
	}

    @Override
    public void onStop() {
        Log.i(TAG, "onStop");
		super.onStop();
    }
}
