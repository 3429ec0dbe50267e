// Stand-in for ironSource's RewardedVideoManualListener (outside SDK, not served here):
// RewardedVideoListener plus the outcome of a manual IronSource.loadRewardedVideo.
package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.logger.IronSourceError;

public interface RewardedVideoManualListener extends RewardedVideoListener {
	void onRewardedVideoAdReady();
	void onRewardedVideoAdLoadFailed(IronSourceError error);
}
