package com.zenneren.utils;

import android.util.Log;

/**
 * Log wrappers with the app's tag.
 */
public class LogM {
    private static final String TAG = "Zenneren";

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
