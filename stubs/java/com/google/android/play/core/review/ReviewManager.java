// Stand-in for Play In-App Review's ReviewManager (outside SDK, not served here): a() launches the
// review flow.
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.gms.tasks.Task;

public interface ReviewManager {
	Task<Void> a(Activity activity, ReviewInfo reviewInfo);
}
