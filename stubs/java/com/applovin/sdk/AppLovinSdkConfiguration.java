// Stand-in for AppLovin's AppLovinSdkConfiguration (outside SDK, not served here): what
// initialization hands the SDK's listener.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
