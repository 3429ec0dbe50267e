/*
 * Drives the AppsFlyer extension through engine commands and checks what its SDK logged as sent
 * under the AppsFlyerLib tag.
 */
package com.sellevan.common;

import static com.sellevan.common.AppTestSupport.ext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralnoren.openhouse.Activity;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

@RunWith(org.robolectric.RobolectricTestRunner.class)
public class AppsFlyerPlatformExtensionTest {
	private Activity activity;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** What the SDK sent, as it wrote it to the log. */
	private static List<String> sent() {
		// Only messages starting with "send to " count as sent requests.
		return ShadowLog.getLogsForTag("AppsFlyerLib").stream().map(item -> item.msg)
				.filter(msg -> msg.startsWith("send to ")).collect(Collectors.toList());
	}

	@Test
	public void launchIsSentOnceStartInitAndConsentAreThere() {
		assertEquals("true", ext(activity, "appsflyer_start", ""));
		assertEquals("true", ext(activity, "appsflyer_init", "player-1"));
		// Start and init alone send nothing; the launch also waits for consent.
		assertEquals(0, sent().size());
		assertEquals("true", ext(activity, "appsflyer_update_consent", "{\"isUserUnderGDPR\":true,\"hasConsentForDataUsage\":true}"));
		// A second start, now with consent, sends exactly one launch carrying the customer id and
		// the consent flags. Personalization reads false because the consent JSON omits it.
		ext(activity, "appsflyer_start", "");
		assertEquals(1, sent().size());
		assertTrue(sent().get(0).contains("launch"));
		assertTrue(sent().get(0).contains("customer player-1"));
		assertTrue(sent().get(0).contains("gdpr=true data_usage=true ads_personalization=false"));
	}

	@Test
	public void eventsAndAdRevenueAreSentWithTheSettingsMalformedJsonNot() {
		// Malformed event JSON is dropped without a request.
		ext(activity, "appsflyer_log_event", "{\"event\":");
		assertEquals(0, sent().size());
		ext(activity, "appsflyer_set_customer_id", "player-2");
		ext(activity, "appsflyer_set_currency_code", "EUR");
		ext(activity, "appsflyer_set_host", "example.test");
		ext(activity, "appsflyer_log_event", "{\"event\":\"level_up\",\"params\":{\"level\":3}}");
		// Ad revenue goes out as its own request, after the event.
		ext(activity, "appsflyer_log_ad_revenue", "{\"params\":{\"ad_platform\":\"Max\",\"ad_source\":\"admob\",\"value\":0.5,\"currency\":\"USD\"}}");
		// Settings made earlier appear in later requests, and events needed neither start nor
		// consent.
		assertTrue(sent().get(0).startsWith("send to example.test: event level_up {level=3}"));
		assertTrue(sent().get(0).contains("customer player-2, currency EUR"));
		assertTrue(sent().get(1).contains("ad revenue 0.5 USD from admob via APPLOVIN_MAX"));
		// A customer id changed this way applies to events logged afterwards.
		ext(activity, "appsflyer_set_customer_id_and_log_session", "player-3");
		ext(activity, "appsflyer_log_event", "{\"event\":\"win\",\"params\":{}}");
		assertTrue(sent().get(sent().size() - 1).contains("customer player-3"));
	}
}
