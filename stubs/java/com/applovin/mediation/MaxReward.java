// Stand-in for AppLovin MAX's MaxReward (outside SDK, not served here): what a rewarded ad grants.
package com.applovin.mediation;

public class MaxReward {
	private final int m_amount;
	private final String m_label;

	public MaxReward(int amount, String label) {
		m_amount = amount;
		m_label = label;
	}

	public int getAmount() { return m_amount; }
	public String getLabel() { return m_label; }
}
