// Stand-in for Play Billing's ProductDetails (outside SDK, not served here): a product and its
// one-time offer (null for a subscription).
package com.android.billingclient.api;

public final class ProductDetails {
	public static final class OneTimePurchaseOfferDetails {
		private final long priceAmountMicros;
		private final String priceCurrencyCode;

		public OneTimePurchaseOfferDetails(long priceAmountMicros, String priceCurrencyCode) {
			this.priceAmountMicros = priceAmountMicros;
			this.priceCurrencyCode = priceCurrencyCode;
		}

		public long getPriceAmountMicros() {
			return priceAmountMicros;
		}

		public String getPriceCurrencyCode() {
			return priceCurrencyCode;
		}
	}

	private final String productId;
	private final String name;
	private final OneTimePurchaseOfferDetails offer;

	/**
	 * Public here; Play Billing gives no public constructor, only results of
	 * queryProductDetailsAsync.
	 */
	public ProductDetails(String productId, String name, OneTimePurchaseOfferDetails offer) {
		this.productId = productId;
		this.name = name;
		this.offer = offer;
	}

	public String getProductId() {
		return productId;
	}

	public String getName() {
		return name;
	}

	public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
		return offer;
	}
}
