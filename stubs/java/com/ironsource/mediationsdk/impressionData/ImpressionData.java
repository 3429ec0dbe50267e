// Stand-in for ironSource's ImpressionData (outside SDK, not served here): one shown ad's format,
// network and revenue; the stand-in network pays 0.01 USD an impression.
package com.ironsource.mediationsdk.impressionData;

public class ImpressionData {
	private final String m_ad_unit;

	public ImpressionData(String adUnit) {
		m_ad_unit = adUnit;
	}

	public String getAdUnit() { return m_ad_unit; }
	public String getAdNetwork() { return "ironSource"; }
	public String getInstanceName() { return "Bidding"; }
	public Double getRevenue() { return 0.01; }
}
