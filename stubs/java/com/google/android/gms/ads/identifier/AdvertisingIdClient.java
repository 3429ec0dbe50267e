// Stand-in for Google Play services' AdvertisingIdClient (outside SDK, not served here): answers as
// a device without Play services (GooglePlayServicesNotAvailableException), or with the id set in
// the static field id (limit-ad-tracking off).
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdvertisingIdClient {
	public static volatile String id;

	/**
	 * This version has no main-thread check, unlike Play services, which throws
	 * IllegalStateException when this is called on the main thread.
	 */
	public static Info getAdvertisingIdInfo(Context context)
			throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
		String current = id;
		if (current == null)
			throw new GooglePlayServicesNotAvailableException(1);
		return new Info(current);
	}

	public static final class Info {
		private final String m_id;

		Info(String id) {
			m_id = id;
		}

		public String getId() {
			return m_id;
		}

		public boolean isLimitAdTrackingEnabled() {
			return false;
		}
	}
}
