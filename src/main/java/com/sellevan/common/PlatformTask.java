/*
 * Runnable that defers a rewarded show, an interstitial show or a setup call on the base
 * extension, passing the payload and activity captured at construction to the static entry point
 * picked by kind.
 */
package com.sellevan.common;

import com.sandbox.Activity;

public final class PlatformTask implements Runnable {
	public final int kind;
	// kind: 0 = rewarded show, 1 = interstitial show, otherwise = setup.

	public final VideoAdPlatformExtensionBase base;
	public final String payload;
	public final Activity activity;

	@Override
	public final void run() {
		// Any kind other than 0 or 1 runs setup.
		switch (kind) {
			case 0: VideoAdPlatformExtensionBase.runShowVideoAd(base, payload, activity); break;
			case 1: VideoAdPlatformExtensionBase.runShowInterstitial(base, payload, activity); break;
			default: VideoAdPlatformExtensionBase.runSetup(base, payload, activity); break;
		}
	}

	public PlatformTask(VideoAdPlatformExtensionBase base, String payload, Activity activity, int kind) {
		this.kind = kind;
		this.base = base;
		this.payload = payload;
		this.activity = activity;
	}
}
