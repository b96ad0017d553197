package com.zenneren.dialog;

import android.app.DatePickerDialog;
import android.content.Context;

import com.zenneren.R;
import com.zenneren.utils.AlertUtils;

import java.util.Calendar;

/**
 * Wraps a DatePickerDialog that opens on a timestamp in milliseconds. A minimum or maximum date of
 * -1 leaves that end of the range open. The listener gets year, zero-based month and day.
 */
public class MyDatePickerDialog {
    private DatePickerDialog dialog;

    public MyDatePickerDialog(Context context, long minDate, long maxDate, long defaultDate, DatePickerDialog.OnDateSetListener listener) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(defaultDate);

        dialog = new DatePickerDialog(context, R.style.DialogTheme, listener,
                c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        if (minDate != -1) {
            dialog.getDatePicker().setMinDate(minDate);
        }
        if (maxDate != -1) {
            dialog.getDatePicker().setMaxDate(maxDate);
        }
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
            AlertUtils.changeDefaultColor(dialog);
        }
    }
}
