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

    public static void d(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void i(String message) {
        Log.i(TAG, String.valueOf(message));
    }
}
