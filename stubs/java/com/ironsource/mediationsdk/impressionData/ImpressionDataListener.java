// Stand-in for ironSource's ImpressionDataListener (outside SDK, not served here): each shown ad's
// impression.
package com.ironsource.mediationsdk.impressionData;

public interface ImpressionDataListener {
	void onImpressionSuccess(ImpressionData impressionData);
}
