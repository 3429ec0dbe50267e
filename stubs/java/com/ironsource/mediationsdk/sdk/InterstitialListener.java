// Stand-in for ironSource's InterstitialListener (outside SDK, not served here): an interstitial's
// load outcome, show and close.
package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.logger.IronSourceError;

/**
 * Lacks ironSource's show-succeeded, show-failed and clicked callbacks.
 */
public interface InterstitialListener {
	void onInterstitialAdReady();
	void onInterstitialAdLoadFailed(IronSourceError error);
	void onInterstitialAdOpened();
	void onInterstitialAdClosed();
}
