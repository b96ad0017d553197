package com.zenneren.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.Toast;

import com.zenneren.R;

/**
 * Toasts and the app's alert dialogs. The dialogs' buttons take the primary colour.
 */
public class AlertUtils {

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showErrorToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showSuccessToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * A message with an OK button that only closes it.
     */
    public static AlertDialog showSimpleAlert(Context context, String message) {
        return showSimpleAlert(context, null, message, null);
    }

    /**
     * A titled message whose OK button runs the listener (null just closes). Back cannot dismiss
     * it when a listener is given, so the listener always runs.
     */
    public static AlertDialog showSimpleAlert(Context context, String title, String message,
                                              DialogInterface.OnClickListener okListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        builder.setCancelable(okListener == null);
        builder.setPositiveButton(android.R.string.ok, okListener);
        AlertDialog dialog = builder.show();
        changeDefaultColor(dialog);
        return dialog;
    }

    /**
     * OK runs the listener; Cancel only closes.
     */
    public static AlertDialog showConfirmAlert(Context context, String title, String message,
                                               DialogInterface.OnClickListener okListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, okListener);
        builder.setNegativeButton(android.R.string.cancel, null);
        AlertDialog dialog = builder.show();
        changeDefaultColor(dialog);
        return dialog;
    }

    /**
     * A list with the given item checked (-1 for none). Tapping an item reports its index and
     * closes the list.
     */
    public static AlertDialog showSingleChoiceListAlert(Context context, String title, String[] items, int selected,
                                                        final DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setSingleChoiceItems(items, selected, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(dialog, which);
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        AlertDialog dialog = builder.show();
        changeDefaultColor(dialog);
        return dialog;
    }

    /**
     * Gives a shown dialog's buttons the primary colour.
     */
    public static void changeDefaultColor(AlertDialog dialog) {
        if (dialog == null) return;
        int color = ContextCompat.getColor(dialog.getContext(), R.color.colorPrimary);
        tint(dialog.getButton(DialogInterface.BUTTON_POSITIVE), color);
        tint(dialog.getButton(DialogInterface.BUTTON_NEGATIVE), color);
        tint(dialog.getButton(DialogInterface.BUTTON_NEUTRAL), color);
    }

    public static void changeDefaultColor(android.app.AlertDialog dialog) {
        if (dialog == null) return;
        int color = ContextCompat.getColor(dialog.getContext(), R.color.colorPrimary);
        tint(dialog.getButton(DialogInterface.BUTTON_POSITIVE), color);
        tint(dialog.getButton(DialogInterface.BUTTON_NEGATIVE), color);
        tint(dialog.getButton(DialogInterface.BUTTON_NEUTRAL), color);
    }

    private static void tint(Button button, int color) {
        if (button != null) {
            button.setTextColor(color);
        }
    }
}
