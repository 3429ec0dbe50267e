// Stand-in for Play In-App Review's review manager (obfuscated b; outside SDK, not served here):
// b() asks its ReviewClient for review info; a() launches the flow, which, as on a device, ends
// successfully whether or not a review was given.
package com.google.android.play.core.review;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.Task;

import review.ReviewClient;

public class b_2 implements ReviewManager {
	private final ReviewClient m_client;

	public b_2(ReviewClient client) {
		m_client = client;
	}

	public Task<ReviewInfo> b() {
		return m_client.requestReviewInfo();
	}

	@Override
	public Task<Void> a(Activity activity, ReviewInfo reviewInfo) {
		Log.i("ReviewManager", "review flow launched on " + activity);
		return new Task<>(null, null);
	}
}
