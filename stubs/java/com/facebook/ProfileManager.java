// Stand-in for the Facebook SDK's ProfileManager (outside SDK, not served here): holds the current
// profile (c) and tells the profile trackers when a(profile, save) changes it; f.k() is getInstance.
package com.facebook;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class ProfileManager {
	public static final ProfileManager f = new ProfileManager();
	static final List<ProfileTracker> trackers = new ArrayList<>();
	public Profile c;

	public ProfileManager k() {
		return f;
	}

	public void a(Profile profile, boolean save) {
		Profile old = c;
		c = profile;
		if (!Objects.equals(old, profile))
			for (ProfileTracker tracker : new ArrayList<>(trackers))
				tracker.onCurrentProfileChanged(old, profile);
	}
}
