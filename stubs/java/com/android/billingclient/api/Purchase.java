// Stand-in for Play Billing's Purchase (outside SDK, not served here): a purchase of one product.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class Purchase {
	private final String productId;
	private final String orderId;

	public Purchase(String productId, String orderId) {
		this.productId = productId;
		this.orderId = orderId;
	}

	/**
	 * Always one product here; Play Billing purchases may hold several.
	 */
	public List<String> getProducts() {
		return Collections.singletonList(productId);
	}

	public String getOrderId() {
		return orderId;
	}
}
