// Stand-in for ironSource's RewardedVideoListener (outside SDK, not served here): a rewarded
// video's show, reward and close.
package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.model.Placement;

/**
 * Lacks ironSource's show-failed and clicked callbacks.
 */
public interface RewardedVideoListener {
	void onRewardedVideoAdOpened();
	void onRewardedVideoAdClosed();
	void onRewardedVideoAdRewarded(Placement placement);
}
