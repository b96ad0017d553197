/*
 * Holds one SharedPreferences handle for the app's private preferences file, made on the first
 * getInstance call and shared afterwards.
 */
package com.zenneren.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one SharedPreferences file.
 */
public class SharedPrefUtils {
    private static final String PREF_NAME = "zenneren_prefs";
    private static SharedPrefUtils instance;
    private final SharedPreferences preferences;

    private SharedPrefUtils(Context context) {
        // The application context keeps the singleton from holding on to the first caller's
        // activity.
        preferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized SharedPrefUtils getInstance(Context context) {
        if (instance == null) {
            instance = new SharedPrefUtils(context);
        }
        return instance;
    }
}
