// Stand-in for the Facebook SDK's Profile (outside SDK, not served here).
package com.facebook;

import android.net.Uri;

public final class Profile {
	private final String id;
	private final String name;

	/**
	 * Only id and name, unlike the SDK's longer Profile constructor.
	 */
	public Profile(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Uri getPictureUri() {
		return Uri.parse("https://graph.facebook.com/" + id + "/picture");
	}

	public static Profile getCurrentProfile() {
		return ProfileManager.getInstance().getCurrentProfile();
	}

	public static void setCurrentProfile(Profile profile) {
		ProfileManager.getInstance().setCurrentProfile(profile);
	}
}
