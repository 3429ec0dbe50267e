/*
 * VideoAdLoadCoordinator lets one owner load a video ad at a time. request queues an owner with
 * callbacks for grant and expiry. The grant arrives on the main looper with a generation number,
 * and release needs the same owner and generation to pass the slot on. The tests record callback
 * order in events and keep the last generation granted.
 */
package com.sellevan.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class VideoAdLoadCoordinatorTest {
	private final ShadowLooper looper = shadowOf(Looper.getMainLooper());
	private final List<String> events = new ArrayList<>();
	private final Object a = new Object(), b = new Object(), c = new Object();
	private long granted;

	private boolean request(Object owner, String name) {
		return VideoAdLoadCoordinator.request(owner, name,
				generation -> { events.add("granted " + name); granted = generation; },
				generation -> events.add("expired " + name));
	}

	@Test
	public void grantsOneOwnerAtATimeInOrderUntilItReleases() {
		assertTrue(request(a, "a"));
		assertTrue(request(b, "b"));
		assertTrue(request(c, "c"));
		// An owner already queued is refused. Cancelling b removes it, so after a releases, the
		// slot goes to c.
		assertFalse(request(a, "a again"));
		VideoAdLoadCoordinator.cancel(b);
		looper.idle();
		assertEquals(List.of("granted a"), events);
		// Release fails for an owner not holding the slot and for a generation that does not
		// match.
		assertFalse(VideoAdLoadCoordinator.release(c, granted));
		assertFalse(VideoAdLoadCoordinator.release(a, granted + 1));
		assertTrue(VideoAdLoadCoordinator.release(a, granted));
		looper.idle();
		assertEquals(List.of("granted a", "granted c"), events);
		assertTrue(VideoAdLoadCoordinator.release(c, granted));
	}

	@Test
	public void watchdogExpiresAStalledLoadAndGrantsTheNext() {
		request(a, "a");
		request(b, "b");
		// One millisecond short of the load timeout nothing expires; at the timeout, a is expired
		// and b is granted.
		looper.idleFor(Duration.ofMillis(VideoAdLoadPolicy.LOAD_TIMEOUT_MS - 1));
		assertEquals(List.of("granted a"), events);
		looper.idleFor(Duration.ofMillis(1));
		assertEquals(List.of("granted a", "expired a", "granted b"), events);
		assertTrue(VideoAdLoadCoordinator.release(b, granted));
	}
}
