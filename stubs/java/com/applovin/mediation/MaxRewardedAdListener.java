// Stand-in for AppLovin MAX's MaxRewardedAdListener (outside SDK, not served here): MaxAdListener
// plus the reward of a rewarded ad.
package com.applovin.mediation;

public interface MaxRewardedAdListener extends MaxAdListener {
	void onUserRewarded(MaxAd ad, MaxReward reward);
}
