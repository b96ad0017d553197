package com.zenneren.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zenneren.R;

/**
 * Connectivity checks.
 */
public class InternetUtils {

    public static boolean isNetworkConnected(Context context) {
        if (context == null) return false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * True when connected. Otherwise tells the user so, as a toast when asToast is set, else as
     * an alert, and returns false.
     */
    public static boolean checkAndShowAlert(Context context, boolean asToast) {
        if (isNetworkConnected(context)) {
            return true;
        }
        if (context != null) {
            String message = context.getString(R.string.e_no_internet);
            if (asToast) {
                AlertUtils.showErrorToast(context, message);
            } else {
                AlertUtils.showSimpleAlert(context, message);
            }
        }
        return false;
    }
}
