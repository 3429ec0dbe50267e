// Stand-in for the Facebook SDK's ProfileTracker (outside SDK, not served here): tracks from
// construction until stopTracking().
package com.facebook;

public abstract class ProfileTracker {
	protected ProfileTracker() {
		ProfileManager.trackers.add(this);
	}

	protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

	public void stopTracking() {
		ProfileManager.trackers.remove(this);
	}
}
