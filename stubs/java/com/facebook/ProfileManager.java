// Stand-in for the Facebook SDK's ProfileManager (outside SDK, not served here): holds the current
// profile and tells the profile trackers when setCurrentProfile changes it.
package com.facebook;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class ProfileManager {
	private static final ProfileManager s_instance = new ProfileManager();
	static final List<ProfileTracker> trackers = new ArrayList<>();
	private Profile currentProfile;

	public static ProfileManager getInstance() {
		return s_instance;
	}

	public Profile getCurrentProfile() {
		return currentProfile;
	}

	public void setCurrentProfile(Profile profile) {
		Profile old = currentProfile;
		currentProfile = profile;
		// Trackers run synchronously here; the SDK notifies them by a local broadcast.
		if (!Objects.equals(old, profile))
			for (ProfileTracker tracker : new ArrayList<>(trackers))
				tracker.onCurrentProfileChanged(old, profile);
	}
}
