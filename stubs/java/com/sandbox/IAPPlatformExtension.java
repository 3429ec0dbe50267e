// Stand-in for the engine's billing extension (com.sandbox, absent) over Play Billing, which answers
// unpaid here: the player owns the purchases a test puts in `purchases`, the store sells the products
// a test puts in `store`, and a product's details are loaded only when on_query_products asks.
package com.sandbox;

import android.os.Bundle;
import android.util.Log;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class IAPPlatformExtension extends PlatformExtension {
	private static final String TAG = "iap";
	public final Map<String, ProductDetails> store = new HashMap<>();
	public final Set<Purchase> purchases = new HashSet<>();
	private final Map<String, ProductDetails> m_details = new HashMap<>();
	private Activity m_activity;

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		m_activity = activity;
	}

	public Activity getActivity() {
		return m_activity;
	}

	public String getPurchaseProductId(Purchase purchase) {
		return purchase.getProducts().get(0);
	}

	public ProductDetails getProductDetails(String productId) {
		return m_details.get(productId);
	}

	/** Loads the details the store has, on the game thread, then calls on_query_products_complete. */
	public void on_query_products(String type, ArrayList<String> productIds) {
		Log.i(TAG, "query " + type + " products " + productIds);
		m_activity.runOnGameThread(() -> {
			for (String id : productIds)
				if (store.containsKey(id))
					m_details.put(id, store.get(id));
			on_query_products_complete();
		});
	}

	public void on_query_products_complete() {}

	/** The engine consumes the purchase: the player no longer owns it. */
	public void on_consume_purchase(Purchase purchase, JSONObject purchaseJson) {
		purchases.remove(purchase);
		Log.i(TAG, "consumed " + getPurchaseProductId(purchase));
	}
}
