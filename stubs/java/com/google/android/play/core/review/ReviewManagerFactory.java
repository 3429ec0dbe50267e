// Stand-in for Play In-App Review's ReviewManagerFactory (outside SDK, not served here): its review
// manager asks a ReviewClient for review info, and launches the flow, which, as on a device, ends
// successfully whether or not a review was given.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.Task;

import review.ReviewClient;

public class ReviewManagerFactory {
	public static ReviewManager create(Context context) {
		final ReviewClient client = new ReviewClient(context);
		return new ReviewManager() {
			@Override
			public Task<ReviewInfo> requestReviewFlow() {
				return client.requestReviewInfo();
			}

			@Override
			public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
				Log.i("ReviewManager", "review flow launched on " + activity);
				return new Task<>(null, null);
			}
		};
	}
}
