// Stand-in for Play In-App Review's Play Store client (its package unnamed here; outside SDK, not
// served): a device without the Play Store, where the request for review info fails, unless a test
// sets playStore.
package review;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;

public class ReviewClient {
	public static volatile boolean playStore;
	private final String m_package;

	public ReviewClient(Context context) {
		m_package = context.getPackageName();
	}

	public Task<ReviewInfo> requestReviewInfo() {
		Log.i("ReviewClient", "review info requested for " + m_package + ", Play Store: " + playStore);
		if (!playStore)
			return new Task<>(null, new IllegalStateException("Play Store not found"));
		return new Task<>(new ReviewInfo(), null);
	}
}
