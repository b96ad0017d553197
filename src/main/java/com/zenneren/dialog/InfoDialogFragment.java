package com.zenneren.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.zenneren.R;

/**
 * Shows an explanation text under the "Information" title, with one button that closes it. The
 * text is kept in the arguments bundle, so the framework can re-create the dialog.
 */
@SuppressLint("ValidFragment")
public class InfoDialogFragment extends DialogFragment {
    public InfoDialogFragment() {
    }

    public InfoDialogFragment(String message) {
        Bundle args = new Bundle();
        args.putString("message", message);
        setArguments(args);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getContext(), R.style.DialogTheme)
                .setTitle(R.string.information)
                .setMessage(getArguments().getString("message"))
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}
