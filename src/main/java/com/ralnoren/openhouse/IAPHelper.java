/*
 * Extends the base purchase helper to report verified Google Play purchases to the MRGS billing
 * service and to log their revenue as Facebook app events. Querying inventory also asks MRGS for
 * product details of the same ids, typed as consumables, and the results arrive in
 * loadProductsDidFinished, which caches them by SKU. When a purchase marked valid is consumed, its
 * report is sent at once if its product is cached. Otherwise the purchase is parked and its
 * product is requested, and loadProductsDidFinished sends it once the product arrives.
 */
package com.ralnoren.openhouse;

import android.util.Pair;

import com.GHL.Log;
import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import ru.mail.mrgservice.MRGSBilling;
import ru.mail.mrgservice.MRGSBillingDelegate;
import ru.mail.mrgservice.MRGSGoogleBilling;
import ru.mail.mrgservice.MRGSPurchaseItem;

public class IAPHelper extends com.sandbox.IAPHelper implements MRGSBillingDelegate {

    private final String TAG = "iap-mrgs";

    public IAPHelper(com.sandbox.Activity activity, long timeout) {
        super(activity, timeout);
        if (MRGSBilling.isBillingAvailable(activity)) {
            Log.i(TAG, "isBillingAvailable");
        }

    }

    /**
     * Forwards the Google receipt and signature to MRGS, then logs the price converted from
     * micros; for example, "990000" becomes 990000 / 1000000.0 = 0.99 in the item's currency.
     */
    void send_valid_purchase_info(Purchase p, MRGSPurchaseItem item){
        Log.i(TAG, "sendPaymentInfo sku: " + p.getSku());

        String receipt = p.getOriginalJson();
        String signature = p.getSignature();

        MRGSGoogleBilling.instance().sendPaymentInfo( receipt, signature );

        AppEventsLogger logger = AppEventsLogger.newLogger(getActivity());
        double cost = Long.parseLong(item.getPriceMicros());
        cost = cost / 1000000.0;
        logger.logPurchase( new BigDecimal(cost), Currency.getInstance(item.getCurrency()));

    }


    /**
     * Product details by SKU, filled only by loadProductsDidFinished.
     */
    Map<String, MRGSPurchaseItem> m_products = new HashMap<String, MRGSPurchaseItem>();
    /**
     * Valid purchases waiting for their product details, keyed by SKU; a second purchase of the
     * same SKU before the details arrive replaces the first.
     */
    private Map<String,Purchase> m_puchased_products = new HashMap<String,Purchase>();

    @Override
    public void on_query_inventory(ArrayList<String> products_ids) {
        super.on_query_inventory(products_ids);
        try
        {
            ArrayList<Pair<String, String>> ids = new ArrayList<>();
            for (String product_id : products_ids) {
                Log.i(TAG, "start loading product " + product_id);
                ids.add(new Pair(product_id, "cons"));// consumable
            }
            // The delegate is set before the request so that the product results come back to this
            // object.
            MRGSGoogleBilling.instance().setDelegate(this);
            MRGSGoogleBilling.instance().getProductsInfoWithTypes(ids);
        } catch (Exception e) {
            Log.e(TAG, "is exception raises during getProductsInfoWithTypes: " + e);
        }


    }

    @Override
    public void on_consume_purchase(Purchase purchase, JSONObject verification_result) {
        try {
            // A missing "valid" flag counts as invalid, so nothing is reported.
            if( verification_result.optBoolean("valid", false) ) {
                String receipt = purchase.getOriginalJson();
                String signature = purchase.getSignature();
                if(m_products.get(purchase.getSku())!=null) {
                    send_valid_purchase_info(purchase, m_products.get(purchase.getSku()));
                }else{
                    Log.e(TAG, "not found sku: " + purchase.getSku());
                    m_puchased_products.put(purchase.getSku(),purchase );

                    ArrayList<Pair<String, String>> ids = new ArrayList<>();
                    ids.add(new Pair(purchase.getSku(), "cons"));// consumable
                    // Requests details for this one SKU; the answer is handled by
                    // loadProductsDidFinished, which sends the parked purchase.
                    MRGSGoogleBilling.instance().getProductsInfoWithTypes(ids);
                }
            }else{
                Log.i(TAG, "dnt sendPaymentInfo for invalid payment, sku: " + purchase.getSku());
            }
        }catch (Exception e) {
            Log.e(TAG, "is exception raises during sendPaymentInfo: " + e);
        }
        // The base consume step runs whatever the outcome, even after an exception above.
        super.on_consume_purchase(purchase, verification_result);
    }

    @Override
    public void loadProductsDidFinished(MRGSBilling mrgsBilling, ArrayList<MRGSPurchaseItem> products) {
        for (MRGSPurchaseItem prod : products) {
            m_products.put(prod.sku, prod);
            Log.i(TAG, "loaded product " + prod.sku);
        }

        // A new map holds the SKUs that are still unknown, instead of removing entries from the
        // map being iterated; purchases that were sent are dropped by the swap below.
        Map<String,Purchase> m_puchased_products_new = new HashMap<String,Purchase>();

        for (Map.Entry<String,Purchase> entry : m_puchased_products.entrySet() ){
            if(m_products.get(entry.getKey())!=null) {
                Log.e(TAG, "loadProductsDidFinished sendPaymentInfo sku: " + entry.getKey());
                send_valid_purchase_info(entry.getValue(), m_products.get(entry.getKey()));
            }else{
                Log.e(TAG, "loadProductsDidFinished not found sku: " + entry.getKey());
                m_puchased_products_new.put(entry.getKey(), entry.getValue());
            }
        }

        m_puchased_products = m_puchased_products_new;
    }

    /**
     * These MRGS purchase callbacks are left empty; purchases reach this class through the base
     * class hooks above.
     */
    @Override
    public void purchaseComplete(MRGSBilling mrgsBilling, MRGSPurchaseItem mrgsPurchaseItem, String s) {

    }

    @Override
    public void purchaseFail(MRGSBilling mrgsBilling, MRGSPurchaseItem mrgsPurchaseItem, String s) {

    }
}
