/*
 * Typed read and write helpers over one private SharedPreferences file; each call looks the file
 * up again, and writes go through apply.
 */
package com.jalrefen.napuledeliveryitalia.appmanager.helpers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * All of the app's settings live in one preferences file, whichever context reads or writes them.
 */
public class PreferenceConnector {
    public static final String PREF_NAME = "APP_PREFERENCES";

    private static SharedPreferences getPreferences(Context context) {
        // The application context makes an activity, a service or a receiver reach the same file.
        return context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static void writeString(Context context, String key, String value) {
        // apply updates memory at once, so a read right after sees the value; the disk write
        // happens later.
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static String readString(Context context, String key, String defValue) {
        // defValue comes back only when the key is absent.
        return getPreferences(context).getString(key, defValue);
    }

    public static void writeBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static boolean readBoolean(Context context, String key, boolean defValue) {
        return getPreferences(context).getBoolean(key, defValue);
    }

    public static void writeLong(Context context, String key, long value) {
        getPreferences(context).edit().putLong(key, value).apply();
    }

    public static long readLong(Context context, String key, long defValue) {
        return getPreferences(context).getLong(key, defValue);
    }

    /**
     * Removes every key (used at logout).
     */
    public static void cleanPrefrences(Context context) {
        getPreferences(context).edit().clear().apply();
    }
}
