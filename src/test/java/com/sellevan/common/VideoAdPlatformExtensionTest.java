/*
 * Checks the default video-ad extension end to end under Robolectric: setup on a started activity,
 * both loads on the next idle, a readiness check, a refused show and an accepted one, then the
 * open, impression, reward and close responses and the reload, all read from the static
 * NativeLibrary.calls list.
 */
package com.sellevan.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralnoren.openhouse.Activity;
import com.sandbox.NativeLibrary;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class VideoAdPlatformExtensionTest {
	@Test
	public void setupLoadsBothFormatsThenShowRewardsClosesAndReloads() {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		List<String> calls = NativeLibrary.calls;
		// The list is static and shared with other tests, so it is emptied before the activity can
		// add to it.
		calls.clear();
		ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
		Activity activity = controller.get();
		assertEquals("success", activity.processPlatformExtension("video_ad_setup", "player-1"));
		looper.idle();
		int rewarded = calls.indexOf("native nativeResponse video_ad_ready true");
		// The response just before the ready one must carry ad_unit_id YOUR_VIDEO_AD_KEY_2.
		assertTrue(rewarded >= 0 && calls.get(rewarded - 1).contains("\"ad_unit_id\":\"YOUR_VIDEO_AD_KEY_2\""));
		assertTrue(calls.indexOf("native nativeResponse video_is_ready true") > rewarded);
		assertEquals("success", activity.processPlatformExtension("is_video_ad_ready", ""));
		// A JSON array in place of an object is refused with null, and the next line shows the ad
		// is still there to show.
		assertNull(activity.processPlatformExtension("show_video_ad2", "[1,2]"));
		assertEquals("success", activity.processPlatformExtension("show_video_ad2", "{\"placement\":\"p\"}"));
		// Cleared so that indices 0 to 3 hold only the show's four responses, in the order the
		// looper runs them.
		calls.clear();
		looper.idle();
		assertEquals("native nativeResponse video_ad_event video_did_open", calls.get(0));
		assertTrue(calls.get(1).startsWith("native nativeResponse video_ad_impression {") && calls.get(1).contains("\"value_micros\":10000"));
		// Here the reward name is the capitalized Reward, while the MAX path reports reward.
		assertEquals("native nativeResponse video_ad_reward2 {\"placement\":\"p\",\"placementName\":\"p\",\"rewardName\":\"Reward\",\"rewardAmount\":1}", calls.get(2));
		assertEquals("native nativeResponse video_ad_event video_did_close", calls.get(3));
		// Three seconds of clock time are enough for the reload to report ready again.
		looper.idleFor(Duration.ofSeconds(3));
		assertTrue(calls.contains("native nativeResponse video_ad_ready true"));
		controller.pause().stop().destroy();
	}
}
