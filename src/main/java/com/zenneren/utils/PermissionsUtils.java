/*
 * Lists the location, camera and storage permissions and checks them as one set.
 * checkAllPermissions requests whatever is not yet granted under REQUEST_ALL_PERMISSIONS, and
 * checkResults reads the grant array the system later hands back for that request.
 */
package com.zenneren.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * The dangerous permissions the app asks for at start.
 */
public class PermissionsUtils {

    /**
     * SplashActivity.onRequestPermissionsResult handles this request code.
     */
    public static final int REQUEST_ALL_PERMISSIONS = 17;

    /**
     * Adding an entry here makes both the start-up check and the request include it.
     */
    public static final String[] APP_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * True when every app permission is granted; otherwise asks for the missing ones only and
     * returns false.
     */
    public static boolean checkAllPermissions(Activity activity) {
        List<String> missing = new ArrayList<>();
        for (String permission : APP_PERMISSIONS) {
            if (!checkPermissions(activity, permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        // Only the missing names are sent; for example, with both location permissions already
        // granted the request carries three. The answer arrives later, so the call reports false
        // for now.
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), REQUEST_ALL_PERMISSIONS);
        return false;
    }

    /**
     * Stops at the first permission not granted; with no permissions passed it returns true.
     */
    public static boolean checkPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when the request returned results and all were granted.
     */
    public static boolean checkResults(String[] permissions, int[] grantResults) {
        // An empty result array, as when the request was interrupted, counts as not granted.
        if (permissions == null || grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
