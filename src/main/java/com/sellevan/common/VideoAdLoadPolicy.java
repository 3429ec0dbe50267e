/*
 * Static constants and helpers shared by the video ad load code. The coordinator's watchdog uses
 * LOAD_TIMEOUT_MS, and retryAt turns an attempt count into the time of the next attempt.
 */
package com.sellevan.common;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

/**
 * Retry and preflight constants for full-screen video ad loads.
 */
public final class VideoAdLoadPolicy {
	public static final int MAX_LOAD_ATTEMPTS = 5;
	public static final long RETRY_BASE_DELAY_MS = 15_000L;
	public static final long MAX_RETRY_DELAY_MS = 60_000L;

	/** Delay before retrying a load that was deferred because of memory pressure. */
	public static final long MEMORY_PRESSURE_RETRY_MS = 30_000L;

	public static final long SETTLE_DELAY_MS = 3_000L;

	/** Completion deadline for one already-granted load request. */
	public static final long LOAD_TIMEOUT_MS = 60_000L;

	private VideoAdLoadPolicy() {
	}

	/**
	 * It returns false for a null context, a missing ActivityManager or any exception, so a failed
	 * check never defers a load. Otherwise it reports the system's lowMemory flag.
	 */
	public static boolean isUnderMemoryPressure(Context context, String logTag) {
		if (context == null) {
			return false;
		}
		try {
			ActivityManager manager =
					(ActivityManager)context.getSystemService(
							Context.ACTIVITY_SERVICE);
			if (manager == null) {
				return false;
			}
			ActivityManager.MemoryInfo memory =
					new ActivityManager.MemoryInfo();
			manager.getMemoryInfo(memory);
			return memory.lowMemory;
		} catch (Exception e) {
			Log.w(logTag, "memory pressure check failed: " +
					e.toString());
			return false;
		}
	}

	/**
	 * Time of the next attempt: the delay doubles per attempt up to the cap,
	 * and Long.MAX_VALUE once all attempts are used.
	 */
	public static long retryAt(int attempt, long nowMillis) {
		// Attempts count up to MAX_LOAD_ATTEMPTS; from 5 on, Long.MAX_VALUE means no further
		// retry.
		if (attempt >= MAX_LOAD_ATTEMPTS) {
			return Long.MAX_VALUE;
		}
		// The step is clamped to 0..2. Attempts 0 and 1 wait 15000 ms, attempt 2 waits 30000 ms,
		// and attempts 3 and 4 wait 60000 ms. 15000 << 2 already equals the cap.
		int step = Math.min(Math.max(attempt - 1, 0), 2);
		return nowMillis + Math.min(RETRY_BASE_DELAY_MS << step,
				MAX_RETRY_DELAY_MS);
	}

	public enum AdFormat {
		REWARDED,
		INTERSTITIAL
	}

	public enum LoadState {
		IDLE,
		LOADING,
		READY,
		SHOWING
	}
}
