// Stand-in for ironSource's Placement (outside SDK, not served here): the placement a rewarded
// video was shown in and the reward it grants.
package com.ironsource.mediationsdk.model;

public class Placement {
	private final String m_name;
	private final String m_reward_name;
	private final int m_reward_amount;

	public Placement(String name, String rewardName, int rewardAmount) {
		m_name = name;
		m_reward_name = rewardName;
		m_reward_amount = rewardAmount;
	}

	public String getPlacementName() { return m_name; }
	public String getRewardName() { return m_reward_name; }
	public int getRewardAmount() { return m_reward_amount; }

	@Override
	public String toString() { return m_name + ": " + m_reward_amount + " " + m_reward_name; }
}
