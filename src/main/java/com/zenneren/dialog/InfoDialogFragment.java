package com.zenneren.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.zenneren.R;

/**
 * Shows an explanation text under the "Information" title, with one button that closes it. The
 * text is kept only in a field, like the other dialogs that take constructor arguments.
 */
@SuppressLint("ValidFragment")
public class InfoDialogFragment extends DialogFragment {
    private String message;

    public InfoDialogFragment(String message) {
        this.message = message;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getContext(), R.style.DialogTheme)
                .setTitle(R.string.information)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}
