/*
 * Extends the sandbox in-app purchase extension to report consumed, valid purchases to the
 * Facebook app-events logger and to the activity's create_FlurryApi logger. on_consume_purchase
 * checks the valid flag in the purchase JSON and calls add_valid_purchase before handing over to
 * the base class. When product details for the SKU are not yet available, the purchase is parked
 * in a set and a store query starts. on_query_products_complete then drains that set and retries
 * each purchase. onActivityCreated must run first, because m_activity is lateinit and cast to
 * GPActivity there.
 */
package com.sellevan.common

import android.os.Bundle

import com.GHL.Log
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.facebook.appevents.AppEventsLoggerImpl
import com.sandbox.Activity

import app.fensatix.FensaTix

import java.math.BigDecimal
import java.util.Currency

import org.json.JSONObject

class IAPPlatformExtension : com.sandbox.IAPPlatformExtension() {
	private val TAG = "iap-mrgs"

	lateinit var m_activity: GPActivity

	/**
	 * Purchases waiting for product details; every read and write happens inside a synchronized
	 * block on the set itself.
	 */
	private val m_pending_purchase_stat: MutableSet<Purchase> = HashSet()

	/**
	 * Throws if the product has no one-time offer; both callers catch the exception.
	 */
	fun add_valid_purchase(purchase: Purchase) {
		val sku = getPurchaseProductId(purchase)
		Log.i(TAG, "addPurchase sku: $sku")

		val productDetails = getProductDetails(sku)
		if (productDetails == null) {
			Log.i(TAG, "not found productDetails, request from store")
			synchronized(m_pending_purchase_stat) { m_pending_purchase_stat.add(purchase) }
			on_query_products(BillingClient.ProductType.INAPP, arrayListOf(sku))
			return
		}

		val offerDetails = productDetails.getOneTimePurchaseOfferDetails()
			?: throw IllegalStateException(
				"One-time purchase offer details not found for product: "
						+ sku
			)

		val logger = AppEventsLoggerImpl(getActivity(), null, null)
		// Store prices are in micros. Example: 990000 micros becomes 0.99 in the offer's currency
		// code.
		val amount = BigDecimal.valueOf(offerDetails.getPriceAmountMicros() / 1000000.0)
		val currency = Currency.getInstance(offerDetails.getPriceCurrencyCode())

		// log the purchase guarded by the SDK crash shield
		if (!FensaTix.isCrashing(logger)) {
			try {
				if (!FensaTix.isCrashing(logger)) {
					try {
						if (!FensaTix.isCrashing(AppEventsLoggerImpl::class.java)) {
							try {
								logger.logPurchase(
									amount,
									currency,
									null,
									false,
									null
								)
							} catch (e: Throwable) {
								FensaTix.handleThrowable(AppEventsLoggerImpl::class.java, e)
							}
						}
					} catch (e: Throwable) {
						FensaTix.handleThrowable(logger, e)
					}
				}
			} catch (e: Throwable) {
				FensaTix.handleThrowable(logger, e)
			}
		}

		// This runs even when the Facebook log was skipped. An exception here propagates to
		// on_consume_purchase.
		m_activity.create_FlurryApi().logPayment(purchase, productDetails, offerDetails)
	}

	override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
		super.onActivityCreated(activity, bundle)
		m_activity = activity as GPActivity
	}

	override fun on_consume_purchase(purchase: Purchase, purchaseJson: JSONObject) {
		try {
			// A missing or false valid flag skips reporting. The base class call sits outside both
			// try blocks, so it runs in every case.
			if (purchaseJson.optBoolean("valid", false)) {
				try {
					add_valid_purchase(purchase)
				} catch (ex: Exception) {
					Log.e(TAG, "is exception raises during add_valid_purchase.logPayment: $ex")
				}
			} else {
				Log.i(
					TAG, "dnt sendPaymentInfo for invalid payment, sku: "
							+ getPurchaseProductId(purchase)
				)
			}
		} catch (ex: Exception) {
			Log.e(TAG, "is exception raises during sendPaymentInfo: $ex")
			m_activity.onError(ex)
		}

		super.on_consume_purchase(purchase, purchaseJson)
	}

	override fun on_query_products_complete() {
		try {
			// The set is copied and cleared under the lock and processed outside it, because
			// add_valid_purchase may lock it again to park a purchase.
			val pendingPurchases = HashSet<Purchase>()
			synchronized(m_pending_purchase_stat) {
				for (purchase in m_pending_purchase_stat) {
					pendingPurchases.add(purchase)
				}
				m_pending_purchase_stat.clear()
			}

			for (purchase in pendingPurchases) {
				add_valid_purchase(purchase)
			}
		} catch (ex: Exception) {
			Log.e(TAG, ex.toString())
			m_activity.onError(ex)
		}
	}
}
