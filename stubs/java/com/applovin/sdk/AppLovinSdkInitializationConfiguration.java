// Stand-in for AppLovin's AppLovinSdkInitializationConfiguration (outside SDK, not served here):
// the SDK key, mediation provider and ad unit ids that initialization uses.
package com.applovin.sdk;

import java.util.List;

public class AppLovinSdkInitializationConfiguration {
	private final Builder m_builder;

	private AppLovinSdkInitializationConfiguration(Builder builder) {
		m_builder = builder;
	}

	/**
	 * Takes no Context, unlike AppLovin's builder, which takes the SDK key and a Context.
	 */
	public static Builder builder(String sdkKey) {
		return new Builder(sdkKey);
	}

	@Override
	public String toString() {
		return "sdk key " + m_builder.m_sdk_key + ", provider " + m_builder.m_provider + ", ad units " + m_builder.m_ad_unit_ids;
	}

	public static class Builder {
		private final String m_sdk_key;
		private String m_provider;
		private List<String> m_ad_unit_ids;

		private Builder(String sdkKey) {
			m_sdk_key = sdkKey;
		}

		public Builder setMediationProvider(String provider) {
			m_provider = provider;
			return this;
		}

		public Builder setAdUnitIds(List<String> adUnitIds) {
			m_ad_unit_ids = adUnitIds;
			return this;
		}

		public AppLovinSdkInitializationConfiguration build() {
			return new AppLovinSdkInitializationConfiguration(this);
		}
	}
}
