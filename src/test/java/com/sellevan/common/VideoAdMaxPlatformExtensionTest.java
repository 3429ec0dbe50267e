/*
 * Drives the MAX video-ad extension of the launcher activity under Robolectric and checks the
 * native responses it appends to the static NativeLibrary.calls list. Each test builds and starts
 * the activity, lets three seconds of main-looper time pass, then calls the MAX setup. One test
 * follows a load, a show and the open, impression, reward and close events through to the reload.
 * The other forces loads to fail and checks that the retry runs only after
 * VideoAdLoadPolicy.RETRY_BASE_DELAY_MS. The list is cleared before each test, and
 * AppLovinSdk.failLoads is reset after each one, because both outlive a test.
 */
package com.sellevan.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.applovin.sdk.AppLovinSdk;
import com.ralnoren.openhouse.Activity;
import com.sandbox.NativeLibrary;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class VideoAdMaxPlatformExtensionTest {
	/**
	 * The response that marks a finished load; where it sits in calls orders the assertions below.
	 */
	private static final String READY = "native nativeResponse video_ad_ready_max true";
	private final ShadowLooper looper = shadowOf(Looper.getMainLooper());
	/**
	 * This is the same list object as NativeLibrary.calls, so clearing it here clears what later
	 * responses are appended to.
	 */
	private final List<String> calls = NativeLibrary.calls;
	private ActivityController<Activity> controller;

	@Before
	public void clear() {
		// The list is static, so lines left by a previous test could otherwise satisfy the
		// contains and indexOf checks.
		calls.clear();
	}

	/** Sets up MAX on a started app: whether an earlier test set it up or not, loads start on idle. */
	private void start() {
		controller = Robolectric.buildActivity(Activity.class).setup();
		// Runs the tasks the started activity posted over three seconds of clock time, before the
		// setup call.
		looper.idleFor(Duration.ofSeconds(3));
		assertEquals("success", controller.get().processPlatformExtension("video_ad_setup_max", "player-1"));
	}

	@After
	public void stop() {
		// This runs even when a test fails, so a forced failure cannot carry over into later tests
		// that share the static flag.
		AppLovinSdk.failLoads = false;
		controller.pause().stop().destroy();
	}

	@Test
	public void loadsBothFormatsThenShowRewardsClosesAndReloads() {
		start();
		// Setup only returns success; the loads run once the looper drains here.
		looper.idle();
		int rewarded = calls.indexOf(READY);
		// The ad info response is expected directly before the ready one.
		assertTrue(rewarded >= 0 && calls.get(rewarded - 1).startsWith("native nativeResponse video_ad_info_max {"));
		// The is-ready response must come after the ready response, so it is sent only once that
		// load has finished.
		assertTrue(calls.indexOf("native nativeResponse video_is_ready_max true") > rewarded);
		assertEquals("success", controller.get().processPlatformExtension("is_video_ad_ready_max", ""));
		assertEquals("success", controller.get().processPlatformExtension("show_video_ad2_max", "{\"placement\":\"p\"}"));
		// Once the ad is shown, the readiness query returns null until a reload has finished.
		assertNull(controller.get().processPlatformExtension("is_video_ad_ready_max", ""));
		// Cleared so that indices 0 to 3 hold only the show's responses, which run on the next
		// idle.
		calls.clear();
		looper.idle();
		assertEquals("native nativeResponse video_ad_event_max video_did_open", calls.get(0));
		assertTrue(calls.get(1).startsWith("native nativeResponse video_ad_impression_max {") && calls.get(1).contains("\"value_micros\":10000"));
		// The reward repeats the shown placement p as both placement and placementName.
		assertEquals("native nativeResponse video_ad_reward2_max {\"placement\":\"p\",\"placementName\":\"p\",\"rewardName\":\"reward\",\"rewardAmount\":1}", calls.get(2));
		assertEquals("native nativeResponse video_ad_event_max video_did_close", calls.get(3));
		// Three more seconds of clock time are enough for the reload to report READY again.
		looper.idleFor(Duration.ofSeconds(3));
		assertTrue(calls.contains(READY));
	}

	@Test
	public void failedLoadIsRetriedAfterTheBackoff() {
		// Set before start so that the loads started by setup fail.
		AppLovinSdk.failLoads = true;
		start();
		looper.idle();
		assertTrue(calls.contains("native nativeResponse video_ad_ready_max false"));
		assertTrue(calls.contains("native nativeResponse video_is_ready_max false"));
		// Cleared now, so the retry is the load that succeeds, not the first attempt.
		AppLovinSdk.failLoads = false;
		// a show with malformed data while no ad is loaded leaves the retry alone
		assertNull(controller.get().processPlatformExtension("show_video_ad2_max", "x"));
		assertNull(controller.get().processPlatformExtension("show_interstitial_max", "x"));
		// One second short of the base delay, the retry must not have run yet.
		looper.idleFor(Duration.ofMillis(VideoAdLoadPolicy.RETRY_BASE_DELAY_MS - 1000));
		assertFalse(calls.contains(READY));
		// Two more seconds pass the delay by one second in total (RETRY_BASE_DELAY_MS + 1000), so
		// the retry has loaded by now.
		looper.idleFor(Duration.ofMillis(2000));
		assertTrue(calls.contains(READY));
		assertTrue(calls.contains("native nativeResponse video_is_ready_max true"));
	}
}
