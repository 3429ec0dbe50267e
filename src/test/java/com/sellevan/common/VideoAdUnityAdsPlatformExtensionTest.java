/*
 * Exercises the Unity Ads video extension of the launcher activity under Robolectric and reads its
 * native responses from the static NativeLibrary.calls list. The first test checks support, setup,
 * readiness and one show, checks that an immediate second show is refused, and compares the exact
 * responses that follow. The second test builds and destroys one activity first. It then forces a
 * failed load through UnityAds.failLoads and checks that calling setup again loads the ad.
 */
package com.sellevan.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralnoren.openhouse.Activity;
import com.sandbox.NativeLibrary;
import com.unity3d.ads.UnityAds;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class VideoAdUnityAdsPlatformExtensionTest {
	@Test
	public void setupLoadsBothPlacementsThenShowRewardsClosesAndReloads() {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		List<String> calls = NativeLibrary.calls;
		calls.clear();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		assertEquals("success", activity.processPlatformExtension("is_unityads_supported", ""));
		assertEquals("success", activity.processPlatformExtension("video_ad_setup_unityads", "player-1"));
		looper.idle();
		assertTrue(calls.contains("native nativeResponse video_ad_ready_unityads true"));
		assertTrue(calls.contains("native nativeResponse video_is_ready_unityads true"));
		assertEquals("success", activity.processPlatformExtension("is_video_ad_ready_unityads", ""));
		assertEquals("success", activity.processPlatformExtension("show_video_ad2_unityads", "{\"placement\":\"p\"}"));
		// Nothing has reloaded while the looper has not run, so a second show straight away
		// returns null.
		assertNull(activity.processPlatformExtension("show_video_ad2_unityads", "{\"placement\":\"p\"}"));
		calls.clear();
		looper.idle();
		// Unlike the default and MAX tests, the whole list is compared. It holds open, then the
		// reward with adType video and placementName Rewarded_Android, then close, then ad info
		// and ready for the reload; no impression response appears.
		assertEquals(List.of("native nativeResponse video_ad_event_unityads video_did_open",
				"native nativeResponse video_ad_reward2_unityads {\"placement\":\"p\",\"adType\":\"video\",\"placementName\":\"Rewarded_Android\"}",
				"native nativeResponse video_ad_event_unityads video_did_close",
				"native nativeResponse video_ad_info_unityads {\"ad_type\":\"video\",\"ad_platform\":\"unityads\",\"ad_source\":\"unityads\",\"ad_format\":\"rewarded_video\",\"ad_unit_name\":\"Direct\",\"ad_unit_id\":\"Rewarded_Android\"}",
				"native nativeResponse video_ad_ready_unityads true"), calls);
	}

	/** Whether an earlier test set it up or not, setup again loads what went with the activity or failed. */
	@Test
	public void setupAgainLoadsWhatWasDroppedWithTheActivityOrFailed() {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		List<String> calls = NativeLibrary.calls;
		// An activity runs its whole lifecycle first, so the second one starts with whatever that
		// teardown dropped.
		Robolectric.buildActivity(Activity.class).setup().pause().stop().destroy();
		ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
		Activity activity = controller.get();
		calls.clear();
		// Set after the clear and before setup, so that only this setup's loads fail.
		UnityAds.failLoads = true;
		activity.processPlatformExtension("video_ad_setup_unityads", "player-1");
		looper.idle();
		// Reset before the assertions, so a failed assertion cannot leave loads failing for later
		// tests that share the static flag.
		UnityAds.failLoads = false;
		assertTrue(calls.contains("native nativeResponse video_ad_ready_unityads false"));
		// The second setup call is what reloads; the test never waits out a retry delay.
		activity.processPlatformExtension("video_ad_setup_unityads", "player-1");
		looper.idle();
		assertEquals("success", activity.processPlatformExtension("is_video_ad_ready_unityads", ""));
		controller.pause().stop().destroy();
	}
}
