/*
 * Checks GPActivity's Firebase, ad id and app review flows, which wait on two gates: the game's
 * GDPR acceptance and the consent passed to updateFirebaseConsentByGoogle. The FirebaseAnalytics
 * object records consent, the collection flag, the user id and events in public fields. setUp
 * resets these together with the advertising id and review store flag, because they are shared by
 * all tests. Analytics start asynchronously, so tests poll with await until a field changes. Calls
 * made before the start are cached, dropped, or answered "pending", depending on the call.
 */
package com.sellevan.common;

import static com.sellevan.common.AppTestSupport.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sandbox.NativeLibrary;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import consent.ConsentStatus;
import consent.ConsentType;

@RunWith(RobolectricTestRunner.class)
public class GPActivityTest {
	private FirebaseAnalytics analytics;

	@Before
	public void setUp() {
		NativeLibrary.calls.clear();
		AdvertisingIdClient.id = null;
		review.ReviewClient.playStore = false;
		// The activity uses this same instance, which is why clearing its fields here keeps tests
		// apart.
		analytics = FirebaseAnalytics.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
		analytics.consent.clear();
		analytics.collectionEnabled = null;
		analytics.userId = null;
		analytics.events.clear();
	}

	/**
	 * Each call builds a fresh activity whose gates start closed, while the shared analytics
	 * fields keep whatever earlier starts set.
	 */
	private static GPActivity start() {
		return Robolectric.buildActivity(com.ralnoren.openhouse.Activity.class).setup().get();
	}

	/**
	 * Opens both gates, with the given flag as the second consent argument, then waits for
	 * initialization to set the collection flag.
	 */
	private void startAnalytics(GPActivity activity, boolean analyticsStorage) throws InterruptedException {
		activity.gameGDPRAccepted();
		activity.updateFirebaseConsentByGoogle(true, analyticsStorage);
		await(() -> analytics.collectionEnabled != null);
	}

	private static List<String> log(String tag) {
		return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
	}

	@Test
	public void analyticsStartsAfterBothGatesInEitherOrder() throws InterruptedException {
		GPActivity activity = start();
		// One gate alone starts nothing: neither the collection flag nor the Flurry log appears.
		activity.gameGDPRAccepted();
		assertNull(analytics.collectionEnabled);
		assertTrue(log("FlurryAgent").isEmpty());
		// With both gates open, collection is enabled. The second argument false maps to denied
		// analytics storage while ad personalization is granted, and consent is the first Firebase
		// log line.
		activity.updateFirebaseConsentByGoogle(true, false);
		await(() -> analytics.collectionEnabled != null);
		assertEquals(Boolean.TRUE, analytics.collectionEnabled);
		assertEquals(ConsentStatus.DENIED, analytics.consent.get(ConsentType.ANALYTICS_STORAGE));
		assertEquals(ConsentStatus.GRANTED, analytics.consent.get(ConsentType.AD_PERSONALIZATION));
		assertTrue(log("FirebaseAnalytics").get(0).startsWith("consent: "));
		assertEquals("init NOT_EXITS, log enabled true", log("FlurryAgent").get(0));

		// The flag is reset and a second activity opens the gates in reverse order; analytics must
		// wait for the GDPR call here too.
		analytics.collectionEnabled = null;
		activity = start();
		activity.updateFirebaseConsentByGoogle(false, true);
		assertNull(analytics.collectionEnabled);
		activity.gameGDPRAccepted();
		await(() -> analytics.collectionEnabled != null);
		assertEquals(ConsentStatus.GRANTED, analytics.consent.get(ConsentType.ANALYTICS_STORAGE));
	}

	@Test
	public void userIdIsCachedUntilStartThenAppliedAtOnce() throws InterruptedException {
		GPActivity activity = start();
		// An id set before the start is held and applied when analytics starts; one set afterwards
		// goes straight through.
		activity.registerFirebaseUser("early");
		assertNull(analytics.userId);
		startAnalytics(activity, true);
		await(() -> "early".equals(analytics.userId));
		activity.registerFirebaseUser("late");
		await(() -> "late".equals(analytics.userId));
	}

	@Test
	public void eventsAreDroppedBeforeStartThenLoggedWithPlainValues() throws InterruptedException {
		GPActivity activity = start();
		// Both early events are dropped, yet the skip is logged only once, not once per event.
		activity.sendFirebaseEvent("early", "{}");
		activity.sendFirebaseEvent("early", "{}");
		startAnalytics(activity, true);
		// JSON values map to bundle types by kind. A string, an int, a long beyond the int range,
		// a boolean and a double are kept; the object, array and null are left out, giving five
		// entries.
		activity.sendFirebaseEvent("level", "{\"s\":\"x\",\"i\":1,\"l\":5000000000,\"b\":true,\"d\":1.5,\"o\":{},\"a\":[1],\"n\":null}");
		await(() -> !analytics.events.isEmpty());
		assertEquals(1, analytics.events.size());
		assertEquals(1, log("Firebase").stream().filter(line -> line.contains("events are skipped")).count());
		assertEquals("level", analytics.events.get(0).first);
		Bundle params = analytics.events.get(0).second;
		assertEquals(5, params.size());
		assertEquals("x", params.get("s"));
		assertEquals(1, params.get("i"));
		assertEquals(5000000000L, params.get("l"));
		assertEquals(true, params.get("b"));
		assertEquals(1.5, params.get("d"));
	}

	@Test
	public void appInstanceIdIsPendingThenIdOrEmptyWithoutConsent() throws InterruptedException {
		GPActivity activity = start();
		// Before the start the id reads "pending"; afterwards it is 32 lowercase hex digits.
		assertEquals("pending", activity.getFirebaseAppInstanceId());
		startAnalytics(activity, true);
		await(() -> !"pending".equals(activity.getFirebaseAppInstanceId()));
		assertTrue(activity.getFirebaseAppInstanceId().matches("[0-9a-f]{32}"));
		// Denying analytics storage empties the id at once, while the consent update itself lands
		// asynchronously, hence the await.
		activity.updateFirebaseConsentByGoogle(true, false);
		assertEquals("", activity.getFirebaseAppInstanceId());
		await(() -> analytics.consent.get(ConsentType.ANALYTICS_STORAGE) == ConsentStatus.DENIED);
	}

	@Test
	public void adIdIsPendingUntilGdprThenIdOrNull() throws InterruptedException {
		GPActivity activity = start();
		// The GDPR gate alone moves the ad id off "pending"; with no id from AdvertisingIdClient
		// it becomes null.
		activity.gameGDPRAccepted();
		await(() -> !"pending".equals(activity.getAdId()));
		assertNull(activity.getAdId());

		AdvertisingIdClient.id = "ad-id";
		GPActivity second = start();
		// With a client id set, Google consent alone leaves the ad id pending; GDPR acceptance
		// then yields the id.
		second.updateFirebaseConsentByGoogle(true, true);
		assertEquals("pending", second.getAdId());
		second.gameGDPRAccepted();
		await(() -> !"pending".equals(second.getAdId()));
		assertEquals("ad-id", second.getAdId());
	}

	@Test
	public void appReviewFailureReachesNativeSide() {
		GPActivity activity = start();
		// showAppReview returns true either way. With ReviewClient.playStore false, the failure
		// and its request number reach the native side once the looper runs; with it true, no
		// failure is sent.
		assertTrue(activity.showAppReview(7));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(NativeLibrary.calls.contains("native onShowAppReviewFailed 7"));

		review.ReviewClient.playStore = true;
		assertTrue(activity.showAppReview(8));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(NativeLibrary.calls.contains("native onShowAppReviewFailed 8"));
	}
}
