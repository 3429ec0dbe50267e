// Stand-in for AppLovin MAX's MaxAd (outside SDK, not served here): an ad that a MAX ad unit loaded
// or showed, as the listeners receive it. The stand-in network pays 0.01 USD an impression.
package com.applovin.mediation;

public class MaxAd {
	private final String m_ad_unit_id;
	private final MaxAdFormat m_format;
	private final String m_placement;

	public MaxAd(String adUnitId, MaxAdFormat format, String placement) {
		m_ad_unit_id = adUnitId;
		m_format = format;
		m_placement = placement;
	}

	/**
	 * Fixed values here; MAX reports the serving network, creative and actual revenue.
	 */
	public String getNetworkName() { return "AppLovin"; }
	public String getCreativeId() { return m_ad_unit_id + "_creative"; }
	public String getAdUnitId() { return m_ad_unit_id; }
	public double getRevenue() { return 0.01; }
	public MaxAdFormat getFormat() { return m_format; }
	public String getPlacement() { return m_placement; }
}
