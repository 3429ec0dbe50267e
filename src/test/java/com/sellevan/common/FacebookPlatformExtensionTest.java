/*
 * Exercises the Facebook commands of the engine's ext entry point against an activity whose
 * started screens are answered by hand. A command that opens a screen starts an activity for
 * result. answer replays a result code to that screen, idles the main looper, and returns the
 * started intent's data so the test can read the query parameters the extension built. Outcomes
 * are checked as the string each command returns, as nativeResponse messages in
 * NativeLibrary.calls, and as log lines under the SDK tags.
 */
package com.sellevan.common;

import static com.sellevan.common.AppTestSupport.ext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.ralnoren.openhouse.Activity;
import com.facebook.applinks.AppLinkData;
import com.sandbox.NativeLibrary;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FacebookPlatformExtensionTest {
	/**
	 * Kept so a test can destroy this activity and build a new one in its place.
	 */
	private ActivityController<Activity> controller;
	private Activity activity;

	@Before
	public void setUp() {
		controller = Robolectric.buildActivity(Activity.class).setup();
		activity = controller.get();
		// Logging out first means every test starts with no session, whatever an earlier test left
		// behind.
		ext(activity, "FBLogout", null);
		NativeLibrary.calls.clear();
	}

	/** Answers the screen the extension started for result; returns what it was asked to show. */
	private Uri answer(int resultCode) {
		// Takes the oldest start that has not been answered; if the command started nothing, this
		// is null and the dereference throws.
		Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(started, resultCode, null);
		shadowOf(Looper.getMainLooper()).idle();
		return started.getData();
	}

	private List<String> calls(String name) {
		// Native messages read "native nativeResponse <command> <result>", so padding the name
		// with spaces matches the command word and not text inside a payload.
		return NativeLibrary.calls.stream().filter(call -> call.contains(" " + name + " ")).collect(Collectors.toList());
	}

	private boolean logged(String tag, String message) {
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.startsWith(message));
	}

	@Test
	public void loginOpensTheLoginScreenAndReportsItsResult() {
		// Missing or unparseable options fail at once. A JSON object with force_ui and a
		// permission list stays pending until the screen answers, and its permissions come back in
		// the scope parameter.
		assertEquals("failed", ext(activity, "FBLogin", null));
		assertEquals("failed", ext(activity, "FBLogin", "{bad"));
		assertEquals("pending", ext(activity, "FBLogin", "{\"type\":\"force_ui\",\"permissions\":[\"email\"]}"));
		assertEquals("email", answer(android.app.Activity.RESULT_CANCELED).getQueryParameter("scope"));
		// A bare force_ui string is accepted as well; the cancel from the first screen, a pending
		// and the final success are the only FBLogin messages, in that order.
		assertEquals("pending", ext(activity, "FBLogin", "force_ui"));
		answer(android.app.Activity.RESULT_OK);
		assertEquals(Arrays.asList("native nativeResponse FBLogin cancel", "native nativeResponse FBLogin pending",
				"native nativeResponse FBLogin success"), calls("FBLogin"));
		// With a session open, a login without options returns success at once.
		assertEquals("success", ext(activity, "FBLogin", null));
	}

	/** A user signed in earlier on this device is a friend of the next one. */
	@Test
	public void loggedInUserHasAPlayerAndFriendsUntilLogout() throws Exception {
		assertEquals("failed", ext(activity, "FBGetPlayer", null));
		ext(activity, "FBLogin", "force_ui");
		answer(android.app.Activity.RESULT_OK);
		JSONObject first = new JSONObject(ext(activity, "FBGetPlayer", null));
		// Logout ends the session, so player and friends queries fail until the next login.
		assertEquals("success", ext(activity, "FBLogout", null));
		assertEquals("failed", ext(activity, "FBGetPlayer", null));
		assertEquals("failed", ext(activity, "FBGetFriends", null));
		ext(activity, "FBLogin", "force_ui");
		answer(android.app.Activity.RESULT_OK);
		JSONObject player = new JSONObject(ext(activity, "FBGetPlayer", null));
		assertEquals("pending", ext(activity, "FBGetFriends", null));
		// The first user's player JSON appears in the asynchronous friends message sent after the
		// second login, while the current user's own id does not.
		String friends = calls("FBGetFriends").get(0);
		assertTrue(friends.contains(first.toString()));
		assertFalse(friends.contains(player.getString("id")));
	}

	@Test
	public void invitesSharesAppLinksAndAdImpressionsReachTheSdk() {
		// Invites return success at once; the screen gets the message and an app_non_users filter,
		// and the outcome shows only in the FBApi log.
		assertEquals("success", ext(activity, "FBInviteFriends", "{\"message\":\"m\",\"title\":\"t\"}"));
		Uri invite = answer(android.app.Activity.RESULT_OK);
		assertEquals("m", invite.getQueryParameter("message"));
		assertEquals("app_non_users", invite.getQueryParameter("filters"));
		assertTrue(logged("FBApi", "invite success: "));
		assertEquals("success", ext(activity, "FBShareURL", "https://example.com/game"));
		// Shares pass the URL as href; a cancel is logged, not returned.
		assertEquals("https://example.com/game", answer(android.app.Activity.RESULT_CANCELED).getQueryParameter("href"));
		assertTrue(logged("FBApi", "share cancel"));
		// Without a deferred link the fetch stays pending and sends nothing native. With
		// AppLinkData.deferredLink set, the link itself is the response, and the static is reset
		// straight away so later calls see none.
		assertEquals("pending", ext(activity, "FBFetchAppLink", null));
		assertTrue(logged("AppLinkData", "no deferred app link"));
		assertTrue(calls("FBFetchAppLink").isEmpty());
		AppLinkData.deferredLink = Uri.parse("https://example.com/invite?from=1");
		ext(activity, "FBFetchAppLink", null);
		AppLinkData.deferredLink = null;
		assertEquals(Arrays.asList("native nativeResponse FBFetchAppLink https://example.com/invite?from=1"), calls("FBFetchAppLink"));
		// An ad impression is logged as an AdImpression app event carrying the given value.
		assertEquals("success", ext(activity, "FBTrackAdImpression", "{\"type\":\"banner\",\"currency\":\"USD\",\"value\":0.002}"));
		assertTrue(logged("AppEvents", "event AdImpression 0.002 "));
	}

	@Test
	public void invitesAndSharesGoThroughTheRecreatedActivity() {
		ext(activity, "FBInviteFriends", "{\"message\":\"m\",\"title\":\"t\"}");
		ext(activity, "FBShareURL", "https://example.com/game");
		// The first invite and share are never answered. The requests made on the rebuilt activity
		// must still deliver their results and logs after the old activity is destroyed.
		controller.pause().stop().destroy();
		controller = Robolectric.buildActivity(Activity.class).setup();
		activity = controller.get();
		ext(activity, "FBInviteFriends", "{\"message\":\"m\",\"title\":\"t\"}");
		answer(android.app.Activity.RESULT_CANCELED);
		assertTrue(logged("FBApi", "invite cancel"));
		ext(activity, "FBShareURL", "https://example.com/game");
		answer(android.app.Activity.RESULT_OK);
		assertTrue(logged("FBApi", "share success: "));
	}
}
