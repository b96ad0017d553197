/*
 * Wraps a themed TimePickerDialog that opens at the hour and minute of a millisecond timestamp,
 * read in the device's default time zone, with a 12-hour clock.
 */
package com.zenneren.dialog;

import android.app.TimePickerDialog;
import android.content.Context;

import com.zenneren.R;
import com.zenneren.utils.AlertUtils;

import java.util.Calendar;

public class MyTimePickerDialog {
    private TimePickerDialog dialog;

    public MyTimePickerDialog(Context context, long defaultDate, TimePickerDialog.OnTimeSetListener listener) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(defaultDate);

        int hourOfDay = c.get(Calendar.HOUR_OF_DAY);
        int minutes = c.get(Calendar.MINUTE);

        dialog = new TimePickerDialog(context, R.style.DialogTheme, listener, hourOfDay, minutes, false);
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
            // The color change is applied only after the dialog is shown.
            AlertUtils.changeDefaultColor(dialog);
        }
    }
}
