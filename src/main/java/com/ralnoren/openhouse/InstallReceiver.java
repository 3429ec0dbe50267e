/*
 * Receives a broadcast intent and stores its extras as one JSON object in the default shared
 * preferences under STORAGE_KEY. getData reads the stored text back and clearData removes it. Only
 * extras whose values can be read as a CharSequence are stored, and each broadcast overwrites what
 * was stored before. Errors are logged, and getData returns an empty string when nothing is stored
 * or reading fails.
 */
package com.ralnoren.openhouse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class InstallReceiver extends BroadcastReceiver {

    private static final String TAG = "InstallReceiver";

    /**
     * A single preference key, so only the extras of the latest broadcast are kept.
     */
    public static final String STORAGE_KEY = "InstallReceiver-data";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Bundle extras = intent.getExtras();
        Log.i(TAG, "onReceive");

        try
        {
            if (extras != null)
            {
                Log.i(TAG, "Extras:");
                // Logs every extra, including values that are not stored below.
                for (String key: extras.keySet())
                {
                    Log.e(TAG, key + " -> " + extras.get(key));
                }

                JSONObject extrasJSON = new JSONObject();

                for (String key: extras.keySet())
                {
                    try
                    {
                        // Bundle returns null for a value that is not a CharSequence, so such
                        // extras are left out of the JSON.
                        CharSequence cs = extras.getCharSequence(key);
                        if (cs != null)
                            extrasJSON.put(key, cs);
                    }
                    catch (JSONException e)
                    {

                    }
                }

                // commit writes synchronously, so the data is on disk before onReceive returns.
                PreferenceManager.getDefaultSharedPreferences(context).edit()
                        .putString(STORAGE_KEY, extrasJSON.toString())
                        .commit();
            }
            else
            {
                Log.e(TAG, "Extras are null");
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "Exception: " + e.toString());
        }
    }

    /**
     * Returns the stored JSON text, or "" when nothing was stored or reading fails.
     */
    static public String getData(Context ctx)
    {
        try
        {
            return PreferenceManager.getDefaultSharedPreferences(ctx)
                    .getString(STORAGE_KEY, "");
        }
        catch (Exception e)
        {
            Log.e(TAG, "Exception: " + e.toString());
        }

        return "";
    }

    /**
     * Removes the stored extras so later getData calls return "".
     */
    static public void clearData(Context ctx)
    {
        try
        {
            PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                    .remove(STORAGE_KEY)
                    .commit();
        }
        catch (Exception e)
        {
            Log.e(TAG, "Exception: " + e.toString());
        }
    }
}
