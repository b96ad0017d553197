package com.zenneren.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * One modal progress dialog per screen. A second show while it is up only changes the message.
 */
public class ProgressUtils {
    private final Context context;
    private ProgressDialog dialog;

    public ProgressUtils(Context context) {
        this.context = context;
    }

    public void showProgressDialog(String message) {
        try {
            if (dialog == null) {
                dialog = new ProgressDialog(context);
                dialog.setCancelable(false);
                dialog.setIndeterminate(true);
            }
            dialog.setMessage(message);
            if (!dialog.isShowing()) {
                dialog.show();
            }
        } catch (Exception ex) {
            // The screen may already be finishing.
            ex.printStackTrace();
        }
    }

    public void dismissProgressDialog() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
