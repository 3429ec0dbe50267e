// Stand-in for AppLovin's AppLovinPrivacySettings (outside SDK, not served here): logs the user's consent,
// which the SDK would pass on to the ad networks.
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public class AppLovinPrivacySettings {
	public static void setHasUserConsent(boolean hasUserConsent, Context context) {
		Log.i("AppLovinSdk", "has user consent " + hasUserConsent);
	}
}
