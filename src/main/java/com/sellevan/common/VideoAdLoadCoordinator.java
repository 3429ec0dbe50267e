/*
 * One static slot, guarded by LOCK, holds the current request. Later requests from other owners
 * wait in QUEUE in arrival order. dispatch posts a RequestTask to the main-thread handler, and
 * locked state is never held while a callback runs. grant arms a per-request watchdog and then
 * runs onGranted. release, cancel and the expiry path move the slot to the next queued request and
 * dispatch it. Each request carries a generation number, and release must present the matching
 * generation, so a stale release from an earlier grant has no effect.
 */
package com.sellevan.common;

import android.os.Handler;
import android.os.Looper;

import com.GHL.Log;

import java.util.ArrayDeque;
import java.util.Iterator;

/**
 * Serializes full-screen video ad loads: one request holds the slot at a time,
 * the others wait in FIFO order.
 */
public final class VideoAdLoadCoordinator {
	private static final String TAG = "video_ad_load";

	/** Completion stall budget for the granted request. */
	private static final long LOAD_WATCHDOG_MS = VideoAdLoadPolicy.LOAD_TIMEOUT_MS;

	public interface Callback {
		void run(long generation);
	}

	public static final class Request {
		/**
		 * Owners are compared by identity, so one object can hold or wait for at most one slot at
		 * a time.
		 */
		final Object owner;
		final String label;
		final long generation;
		final Callback onGranted;
		final Callback onExpired;
		/**
		 * Each request gets its own watchdog object, so removeCallbacks in advanceLocked cancels
		 * only that request's timer.
		 */
		final Runnable watchdog;

		public Request(Object owner, String label, long generation, Callback onGranted,
				Callback onExpired) {
			this.owner = owner;
			this.label = label;
			this.generation = generation;
			this.onGranted = onGranted;
			this.onExpired = onExpired;
			this.watchdog = new RequestTask(this, 1);
		}

		private void onWatchdog() {
			VideoAdLoadCoordinator.expire(this);
		}

		static void fireWatchdog(Request request) {
			request.onWatchdog();
		}

	}

	private static final Object LOCK = new Object();
	private static final Handler HANDLER = new Handler(Looper.getMainLooper());
	private static final ArrayDeque<Request> QUEUE = new ArrayDeque<>();

	/**
	 * This is non-null while a request holds the slot, whether or not its grant has run yet.
	 */
	private static Request s_current;
	/**
	 * Generations start at 1, and nextGenerationLocked never issues 0.
	 */
	private static long s_next_generation = 1L;

	private VideoAdLoadCoordinator() {
	}

	/**
	 * Request a slot. The generation passed to the callbacks is the caller's
	 * token for releasing the slot.
	 */
	public static boolean request(Object owner, String label, Callback onGranted,
			Callback onExpired) {
		if (owner == null || onGranted == null || onExpired == null) {
			return false;
		}
		final Request request;
		synchronized (LOCK) {
			// A second request from an owner that already holds or waits for the slot is refused
			// rather than queued twice.
			if (ownsOrWaitsLocked(owner)) {
				return false;
			}
			request = new Request(owner, label, nextGenerationLocked(),
					onGranted, onExpired);
			if (s_current == null) {
				s_current = request;
			} else {
				QUEUE.addLast(request);
				Log.d(TAG, "queued " + label + " behind " +
						s_current.label);
				return true;
			}
		}
		// dispatch runs outside the lock, so the grant happens later on the main thread.
		dispatch(request);
		return true;
	}

	static void grantRequest(Request request) {
		grant(request);
	}

	private static void grant(Request request) {
		synchronized (LOCK) {
			// The request may have been released or cancelled between dispatch and this call; it
			// is then ignored, and neither the watchdog nor onGranted runs.
			if (s_current != request) {
				return;
			}
			// The watchdog is posted before onGranted runs, so if onGranted releases at once,
			// advanceLocked removes a timer that already exists.
			HANDLER.postDelayed(request.watchdog, LOAD_WATCHDOG_MS);
		}
		Log.d(TAG, "granted " + request.label + " generation " +
				request.generation);
		try {
			request.onGranted.run(request.generation);
		} catch (Throwable e) {
			Log.e(TAG, "failed to start " + request.label + ": " +
					e.toString());
			// If onGranted throws, the slot is released so the queue does not stall until the
			// watchdog fires.
			release(request.owner, request.generation);
		}
	}

	private static void expire(Request request) {
		final Request next;
		synchronized (LOCK) {
			// A watchdog that fires after its request has left the slot does nothing.
			if (s_current != request) {
				return;
			}
			Log.e(TAG, "watchdog expired " + request.label + " generation " +
					request.generation);
			// The next request is chosen under the lock before onExpired runs, so the callback
			// already sees the slot moved on. It runs outside the lock and can call request again.
			next = advanceLocked();
		}
		try {
			request.onExpired.run(request.generation);
		} catch (Throwable e) {
			Log.e(TAG, "failed to expire " + request.label + ": " +
					e.toString());
		}
		dispatch(next);
	}

	public static boolean release(Object owner, long generation) {
		final Request next;
		synchronized (LOCK) {
			// For example, an owner granted generation 4 that then requested again and got 7
			// cannot free the new slot with release(owner, 4); that call returns false.
			if (!isCurrentLocked(owner, generation)) {
				return false;
			}
			Log.d(TAG, "released " + s_current.label + " generation " +
					generation);
			next = advanceLocked();
		}
		dispatch(next);
		return true;
	}

	public static void cancel(Object owner) {
		final Request next;
		synchronized (LOCK) {
			// Every queued request from this owner is removed without its callbacks running. A
			// cancelled current request does not get onExpired either.
			Iterator<Request> iterator = QUEUE.iterator();
			while (iterator.hasNext()) {
				if (iterator.next().owner == owner) {
					iterator.remove();
				}
			}
			if (s_current == null || s_current.owner != owner) {
				return;
			}
			Log.d(TAG, "cancelled " + s_current.label + " generation " +
					s_current.generation);
			next = advanceLocked();
		}
		dispatch(next);
	}

	private static void dispatch(Request request) {
		if (request != null) {
			HANDLER.post(new RequestTask(request, 0));
		}
	}

	private static boolean isCurrentLocked(Object owner, long generation) {
		return s_current != null && s_current.owner == owner &&
				s_current.generation == generation;
	}

	private static boolean ownsOrWaitsLocked(Object owner) {
		if (s_current != null && s_current.owner == owner) {
			return true;
		}
		for (Request request : QUEUE) {
			if (request.owner == owner) {
				return true;
			}
		}
		return false;
	}

	private static long nextGenerationLocked() {
		long result = s_next_generation;
		s_next_generation += 1L;
		// 0 is skipped if the counter reaches it, so 0 is never issued as a generation.
		if (s_next_generation == 0L) {
			s_next_generation = 1L;
		}
		return result;
	}

	private static Request advanceLocked() {
		if (s_current != null) {
			// The outgoing request's watchdog is removed before the slot moves on, so it cannot
			// fire against the next holder.
			HANDLER.removeCallbacks(s_current.watchdog);
		}
		// pollFirst returns null on an empty queue, which leaves the slot free for the next
		// request call.
		s_current = QUEUE.pollFirst();
		return s_current;
	}
}
