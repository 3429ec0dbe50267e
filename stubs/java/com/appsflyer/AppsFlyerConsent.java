// Stand-in for the AppsFlyer SDK's AppsFlyerConsent (outside SDK, not served here): the user's
// consent flags that AppsFlyerLib sends along.
package com.appsflyer;

public class AppsFlyerConsent {
	private final boolean m_gdpr, m_data_usage, m_ads_personalization, m_ad_storage;

	public AppsFlyerConsent(boolean isUserUnderGDPR, boolean hasConsentForDataUsage,
			boolean hasConsentForAdsPersonalization, boolean hasConsentForAdStorage) {
		m_gdpr = isUserUnderGDPR;
		m_data_usage = hasConsentForDataUsage;
		m_ads_personalization = hasConsentForAdsPersonalization;
		m_ad_storage = hasConsentForAdStorage;
	}

	@Override
	public String toString() {
		return "gdpr=" + m_gdpr + " data_usage=" + m_data_usage + " ads_personalization=" + m_ads_personalization
				+ " ad_storage=" + m_ad_storage;
	}
}
