// Stand-in for AppLovin MAX's MaxAdFormat (outside SDK, not served here): the format of a MaxAd.
package com.applovin.mediation;

public enum MaxAdFormat {
	REWARDED,
	INTERSTITIAL
}
