/*
 * Forwards session, purchase and event reporting to the Flurry analytics SDK. An instance keeps an
 * API key, which onActivityCreate and onStart pass to the agent. onStop ends the session that
 * onStart opened. Purchases are reported either from an activity result or from Play Billing
 * product details. The static methods set the user ID and log events without needing an instance.
 */
package com.sellevan.common;

import android.content.Intent;

import com.GHL.Log;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.flurry.android.FlurryAgent;
import com.sandbox.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Flurry session and event wrapper. The Activity parameters are the engine's Activity type.
 */
public class FlurryApi
{
    private String app_key = "FLURRY_API_KEY";

    public FlurryApi(String appKey)
    {
        app_key = appKey;
    }

    public void onStart(Activity self)
    {
        FlurryAgent.onStartSession(self, app_key);
    }

    public void onStop(Activity self)
    {
        FlurryAgent.onEndSession(self);
    }

    public void onActivityCreate(Activity self)
    {
        new FlurryAgent.Builder()
            .withLogEnabled(true)
            .build(self, app_key);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only a result with request code 10002 and RESULT_OK is logged as a payment.
        if (requestCode != 10002 || resultCode != android.app.Activity.RESULT_OK)
            return;
        try
        {
            Map<String, String> params = new HashMap<String, String>();
            // Passes an empty parameter map. Any exception is caught and logged, so a failed
            // payment report never reaches the caller.
            FlurryAgent.logPayment(resultCode, data, params);
        }
        catch (Exception e)
        {
            Log.e("flurry", "FlurryAgent.logPayment failed: " + e.toString());
        }
    }

    public void logPayment(Purchase purchase, ProductDetails details, ProductDetails.OneTimePurchaseOfferDetails offer)
    {
        // Converts the price from micros to currency units, so 1990000 micros becomes 1.99.
        // Quantity is fixed at 1. Nothing is caught here, so an exception such as one from a null
        // offer reaches the caller.
        FlurryAgent.logPayment(details.getName(), details.getProductId(), 1, offer.getPriceAmountMicros() / 1000000.0,
            offer.getPriceCurrencyCode(), purchase.getOrderId(), new HashMap<String, String>());
    }

    public static void setUserID(String userID)
    {
        FlurryAgent.setUserId(userID);
    }

    /**
     * A null params map logs the event without parameters. Failures are logged and never thrown.
     */
    public static void logEvent(String event, HashMap<String, String> params)
    {
        try
        {
            if (params != null)
            {
                FlurryAgent.logEvent(event, params);
            }
            else
            {
                FlurryAgent.logEvent(event);
            }
        }
        catch (Exception e)
        {
            Log.e("flurry", "FlurryAgent.logEvent failed: " + e.toString());
        }
    }
}
