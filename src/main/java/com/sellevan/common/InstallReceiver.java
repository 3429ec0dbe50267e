/*
 * Saves a broadcast's extras as a JSON string in the default shared preferences under STORAGE_KEY.
 * getData reads that string back and clearData removes it. onReceive copies the extras, extends
 * the broadcast with goAsync and hands storing to a background thread. The pending result is
 * finished once storing ends, whether it succeeded or failed.
 */
package com.sellevan.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class InstallReceiver extends BroadcastReceiver {
    public static final String STORAGE_KEY = "InstallReceiver-data";
    private static final String TAG = "InstallReceiver";
    /**
     * One worker thread, so broadcasts are stored in arrival order and the last one overwrites
     * earlier data.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public static void handleReceive (Bundle extras, Context context, BroadcastReceiver.PendingResult pendingResult) {
        storeInstallData (extras, context, pendingResult);
    }

    public static void clearData (Context context) {
        try {
            PreferenceManager.getDefaultSharedPreferences (context).edit ().remove (STORAGE_KEY).apply ();
        } catch (Exception e) {
            Log.e (TAG, "Exception: " + e.toString ());
        }
    }

    /**
     * Returns "" when nothing is stored or reading fails.
     */
    public static String getData (Context context) {
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences (context);
            return preferences.getString (STORAGE_KEY, "");
        } catch (Exception e) {
            Log.e (TAG, "Exception: " + e.toString ());
            return "";
        }
    }

    /**
     * Only text-valued extras are kept, because getCharSequence yields null for other types and
     * those keys are skipped. Null extras store nothing, so earlier data stays in place.
     */
    private static void storeInstallData (Bundle extras, Context context, BroadcastReceiver.PendingResult pendingResult) {
        Log.i (TAG, "onReceive");
        try {
            if (extras != null) {
                Log.i (TAG, "Extras:");
                for (String key : extras.keySet ()) {
                    Log.e (TAG, key + " -> " + extras.get (key));
                }

                JSONObject extrasJSON = new JSONObject ();
                for (String key : extras.keySet ()) {
                    try {
                        CharSequence sequence = extras.getCharSequence (key);
                        if (sequence != null)
                            extrasJSON.put (key, sequence);
                    } catch (JSONException ignored) {
                    }
                }

                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences (context);
                preferences.edit ().putString (STORAGE_KEY, extrasJSON.toString ()).apply ();
            } else {
                Log.e (TAG, "Extras are null");
            }
        } catch (Exception e) {
            Log.e (TAG, "Exception: " + e.toString ());
        } finally {
            // Runs on every path, so the broadcast is released exactly once even after an
            // exception.
            pendingResult.finish ();
        }
    }

    @Override
	public void onReceive (final Context context, Intent intent) {
        // goAsync keeps the broadcast alive after onReceive returns, until finish is called.
        final PendingResult pendingResult = goAsync ();
        final Context appContext = context.getApplicationContext ();
        // The worker gets its own Bundle rather than the intent's.
        final Bundle extras = intent.getExtras () != null ? new Bundle(intent.getExtras ()) : null;

        try {
            EXECUTOR.execute (() -> handleReceive (extras, appContext, pendingResult));
        } catch (RuntimeException e) {
            Log.e (TAG, "Failed scheduling receiver work: " + e.toString ());
            pendingResult.finish ();
        }
	}
}
