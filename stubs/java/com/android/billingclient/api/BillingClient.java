// Stand-in for Play Billing's BillingClient (outside SDK, not served here): only its product types.
package com.android.billingclient.api;

public final class BillingClient {
	public interface ProductType {
		String INAPP = "inapp";
	}
}
