/*
 * Drives the consent extension through the engine's ext command entry point on a live activity.
 * Results are checked three ways: the string each command returns, the alert dialog that acts as
 * the consent screen, and the messages recorded in NativeLibrary.calls and under the Firebase log
 * tag. Commands given before tcf_setup are held or refused, and a null return stands both for a
 * refusal and for a negative answer. tcf_setup must run before the consent queries give real
 * answers.
 */
package com.sellevan.common;

import static com.sellevan.common.AppTestSupport.ext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.Looper;

import com.ralnoren.openhouse.Activity;
import com.sandbox.NativeLibrary;

import io.didomi.sdk.Didomi;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

// The extension and the SDK keep their state for a whole sandbox: this class has a sandbox of its
// own (other instrumented packages), its notice test runs before any other setup, and the failure
// test has one more sandbox.
@RunWith(org.robolectric.RobolectricTestRunner.class)
@Config(instrumentedPackages = "io.didomi.sdk.events")
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DidomiPlatformExtensionTest {
	/**
	 * Prefix of every consent status message sent to the native side; the JSON status follows its
	 * trailing space.
	 */
	private static final String STATUS = "native nativeResponse receive_consent_status ";
	private Activity activity;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Clearing after the activity is set up drops any native messages sent during startup, so
		// each assertion sees only the calls its own test made.
		NativeLibrary.calls.clear();
	}

	/**
	 * Presses a button on the newest alert dialog, then runs the main looper until it is idle, so
	 * the click's handlers and any native message they post have run before the caller asserts.
	 */
	private static void click(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Matches by prefix, so a log line passes when it starts with the given text, whatever follows
	 * it.
	 */
	private static boolean firebaseLogged(String text) {
		return ShadowLog.getLogsForTag("Firebase").stream().anyMatch(item -> item.msg.startsWith(text));
	}

	@Test
	public void firebaseConsentStartsAnalyticsOnceGameGdprIsAccepted() {
		// A truncated JSON argument still returns "true" but records no consent, as the next
		// assertion checks.
		assertEquals("true", ext(activity, "tcf_set_firebase_consent", "{\"analytics_storage\":"));
		assertFalse(firebaseLogged("Consent received"));
		ext(activity, "tcf_set_firebase_consent", "{\"analytics_storage\":true,\"ad_storage\":false}");
		// Valid consent alone does not start analytics while the game's own GDPR gate is closed;
		// accepting that gate below schedules initialization.
		assertTrue(firebaseLogged("Analytics remains disabled until game GDPR is accepted"));
		activity.gameGDPRAccepted();
		assertTrue(firebaseLogged("Scheduling Analytics initialization"));
	}

	@Test
	public void noticeAskedBeforeReadyIsShownOnceReadyAndTheChoiceSent() {
		// Before setup, the notice request is accepted but nothing is shown, the regulation query
		// answers null, and no status reaches the native side.
		assertEquals("true", ext(activity, "tcf_show_notice", null));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(ext(activity, "tcf_is_user_under_regulation", null));
		assertTrue(NativeLibrary.calls.isEmpty());
		// Setup shows the notice that was asked for earlier; the positive button accepts
		// everything, so every flag in the status is true.
		ext(activity, "tcf_setup", null);
		click(DialogInterface.BUTTON_POSITIVE);
		String agreed = STATUS + "{\"under_regulation\":true,\"accepted_ads\":true,\"accepted_personalized_ads\":true,"
				+ "\"firebase_analytics_storage\":true,\"firebase_ad_storage\":true,\"firebase_ad_user_data\":true,"
				+ "\"firebase_ad_personalization\":true}";
		assertTrue(NativeLibrary.calls.contains(agreed));
		NativeLibrary.calls.clear();
		// Once a choice exists, asking for the notice again resends the same status without
		// needing another click.
		ext(activity, "tcf_show_notice", null);
		assertTrue(NativeLibrary.calls.contains(agreed));
	}

	@Test
	public void preferencesAndQueriesFollowTheUsersChoice() {
		ext(activity, "tcf_setup", null);
		assertEquals("true", ext(activity, "tcf_reset", null));
		assertEquals("true", ext(activity, "tcf_is_user_under_regulation", null));
		assertEquals("true", ext(activity, "tcf_show_preferences", null));
		// Positive agrees to all purposes, so both advertising queries answer "true"; after the
		// negative button below, they return null rather than "false".
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals("true", ext(activity, "tcf_accepted_advertising", null));
		assertEquals("true", ext(activity, "tcf_accepted_personalized_advertising", null));
		ext(activity, "tcf_show_preferences", null);
		click(DialogInterface.BUTTON_NEGATIVE);
		assertNull(ext(activity, "tcf_accepted_advertising", null));
		assertNull(ext(activity, "tcf_accepted_personalized_advertising", null));
	}

	@Test
	public void setupReportsReady() {
		ext(activity, "tcf_setup", null);
		// The two state queries answer as strings, "true" and "false"; in the failure test the
		// inited query returns null instead.
		assertEquals("true", ext(activity, "tcf_inited", null));
		assertEquals("false", ext(activity, "tcf_failed", null));
	}

	@Test
	@Config(instrumentedPackages = "io.didomi.sdk.models")
	public void initializeFailureRefusesTheCommandsButFirebaseConsent() {
		// The static failure flag is set only in this test, whose extra instrumented package gives
		// it a separate sandbox, so no other test sees it.
		Didomi.s_fail_initialize = true;
		ext(activity, "tcf_setup", null);
		assertEquals("true", ext(activity, "tcf_failed", null));
		assertNull(ext(activity, "tcf_inited", null));
		// Firebase consent stays available after the failed setup, and a bare "true" instead of a
		// JSON object is enough to log the consent.
		assertEquals("true", ext(activity, "tcf_set_firebase_consent", "true"));
		assertTrue(firebaseLogged("Consent received"));
	}
}
