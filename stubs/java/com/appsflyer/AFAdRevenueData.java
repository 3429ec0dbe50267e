// Stand-in for the AppsFlyer SDK's AFAdRevenueData (outside SDK, not served here): one ad revenue
// that AppsFlyerLib.logAdRevenue sends.
package com.appsflyer;

public class AFAdRevenueData {
	private final String m_monetization_network;
	private final MediationNetwork m_mediation_network;
	private final String m_currency;
	private final double m_revenue;

	public AFAdRevenueData(String monetizationNetwork, MediationNetwork mediationNetwork, String currency, double revenue) {
		m_monetization_network = monetizationNetwork;
		m_mediation_network = mediationNetwork;
		m_currency = currency;
		m_revenue = revenue;
	}

	@Override
	public String toString() {
		return m_revenue + " " + m_currency + " from " + m_monetization_network + " via " + m_mediation_network;
	}
}
