/*
 * Checks how IAPPlatformExtension reports consumed purchases. setUp builds the activity, finds the
 * registered extension in the engine's private static s_extensions list by reflection, and gives
 * its store a product with a one-time offer. consume adds a purchase to the extension's list and
 * calls on_consume_purchase with the server's validity verdict; the purchase must leave the list
 * in every case. Reports appear as AppEvents and FlurryAgent log lines only after the main looper
 * idles.
 */
package com.sellevan.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.ralnoren.openhouse.Activity;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class IAPPlatformExtensionTest {
	private IAPPlatformExtension iap;
	private final Purchase gems = new Purchase("gems", "GPA.1");

	/** The activity hands itself to the extension that GPActivity registered with the engine. */
	@Before
	public void setUp() throws Exception {
		Robolectric.buildActivity(Activity.class).setup();
		Field extensions = com.sandbox.Activity.class.getDeclaredField("s_extensions");
		extensions.setAccessible(true);
		for (Object extension : (List<?>) extensions.get(null))
			if (extension instanceof IAPPlatformExtension)
				iap = (IAPPlatformExtension) extension;
		// The price is given in millionths, so 1990000 is reported as 1.99 EUR.
		iap.store.put("gems", new ProductDetails("gems", "Gems", new ProductDetails.OneTimePurchaseOfferDetails(1990000, "EUR")));
	}

	/** The engine's consume runs whatever the reporting does. */
	private void consume(Purchase purchase, boolean valid) throws Exception {
		iap.purchases.add(purchase);
		iap.on_consume_purchase(purchase, new JSONObject().put("valid", valid));
		assertFalse(iap.purchases.contains(purchase));
	}

	private boolean logged(String tag, String message) {
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(message));
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void verifiedPurchaseIsReportedOnceItsDetailsArrive() throws Exception {
		consume(gems, true);
		// Nothing is logged until the looper runs the queued report.
		assertFalse(logged("AppEvents", "purchase"));
		idle();
		assertTrue(logged("AppEvents", "purchase 1.99 EUR"));
		assertTrue(logged("FlurryAgent", "payment Gems gems x1 1.99 EUR GPA.1 {}"));
	}

	@Test
	public void invalidOrOfferlessPurchasesAreConsumedUnreported() throws Exception {
		// A false verdict and a product with no one-time offer are both consumed without any
		// purchase event, and the missing offer is logged under iap-mrgs.
		consume(gems, false);
		idle();
		Purchase pass = new Purchase("pass", "GPA.2");
		iap.store.put("pass", new ProductDetails("pass", "Pass", null));
		consume(pass, true);
		idle();
		consume(pass, true);
		assertFalse(logged("AppEvents", "purchase"));
		assertTrue(logged("iap-mrgs", "One-time purchase offer details not found"));
	}
}
