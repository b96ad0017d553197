/*
 * Builds an editor of seven day rows from the stored working-hours JSON and turns the rows back
 * into that JSON when OK is pressed. The constructor parses the text into a map by day label,
 * fills one row per entry of DAYS from it, and keeps the rows in a list that the OK handler walks
 * in the same order. The rows' views are the only state between opening and saving.
 */
package com.zenneren.dialog;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zenneren.R;
import com.zenneren.utils.AlertUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lets a business owner tick the working days from Monday to Sunday and set each day's opening
 * and closing time. The result is the JSON array text stored in Business.workingHours, one object
 * per day: {"day":"Mon","is_working":1,"start":"09:00","end":"18:00"}. "day" is the day's string
 * resource, the key BusinessDetailsFragment looks the rows up by.
 */
public class SelectWorkingDaysDialog {

    public interface OnSelectDaysListener {
        void onSelect(String jsonData);
    }

    /**
     * Fixed Monday-to-Sunday order, which sets both the row order on screen and the order of the
     * seven objects written on OK.
     */
    private static final int[] DAYS = {R.string.mon, R.string.tue, R.string.wed, R.string.thu,
            R.string.fri, R.string.sat, R.string.sun};

    private AlertDialog dialog;

    /**
     * workingHours is the current JSON text, or null. Days it does not hold start unticked, open
     * from 09:00 to 18:00.
     */
    public SelectWorkingDaysDialog(final Context context, String workingHours, final OnSelectDaysListener listener) {
        // Keyed by the "day" text; if two stored objects share a day, the later one wins.
        Map<String, JSONObject> stored = new HashMap<>();
        try {
            // Null or unreadable text throws here and lands in the catch, so every day takes the
            // defaults; a failure part-way keeps the days read before it.
            JSONArray jsonArray = new JSONArray(workingHours);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jo = jsonArray.getJSONObject(i);
                stored.put(jo.optString("day"), jo);
            }
        } catch (Exception e) {
            // nothing chosen yet
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_select_working_days, null, false);
        LinearLayout llDays = (LinearLayout) view.findViewById(R.id.llDays);
        final List<View> rows = new ArrayList<>();
        for (int dayRes : DAYS) {
            String day = context.getString(dayRes);
            // The lookup is by exact label text, so a stored day whose text differs from the
            // current resource finds nothing and starts unticked, open 09:00 to 18:00.
            JSONObject jo = stored.get(day);
            View row = inflater.inflate(R.layout.item_working_day, llDays, false);
            CheckBox cbDay = (CheckBox) row.findViewById(R.id.cbDay);
            cbDay.setText(day);
            // optInt gives 0 when is_working is absent, so only an explicit 1 ticks the day.
            cbDay.setChecked(jo != null && jo.optInt("is_working") == 1);
            initTime(context, (TextView) row.findViewById(R.id.tvStart), jo != null ? jo.optString("start", "09:00") : "09:00");
            initTime(context, (TextView) row.findViewById(R.id.tvEnd), jo != null ? jo.optString("end", "18:00") : "18:00");
            llDays.addView(row);
            rows.add(row);
        }

        dialog = new AlertDialog.Builder(context, R.style.DialogTheme)
                .setTitle(R.string.hint_working_days)
                .setView(view)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        JSONArray jsonArray = new JSONArray();
                        try {
                            // Every row is written, ticked or not: an unticked day keeps its times
                            // with is_working 0, so a full pass always yields seven objects.
                            for (View row : rows) {
                                CheckBox cbDay = (CheckBox) row.findViewById(R.id.cbDay);
                                JSONObject jo = new JSONObject();
                                // The checkbox text is the label set when the row was built, so
                                // the written day matches the key the constructor looks up.
                                jo.put("day", cbDay.getText().toString());
                                jo.put("is_working", cbDay.isChecked() ? 1 : 0);
                                jo.put("start", ((TextView) row.findViewById(R.id.tvStart)).getText().toString());
                                jo.put("end", ((TextView) row.findViewById(R.id.tvEnd)).getText().toString());
                                jsonArray.put(jo);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Only OK reaches the listener; Cancel has no handler and just closes,
                        // leaving the stored hours as they were.
                        listener.onSelect(jsonArray.toString());
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    /**
     * Shows time ("HH:mm") on textView; a tap opens a time picker on it.
     */
    private void initTime(final Context context, final TextView textView, String time) {
        textView.setText(time);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                // For example, "09:30" gives hour 9 and minute 30; text without a colon fails on
                // parts[1] after the hour is set, so the picker opens on that hour with the
                // current minute.
                String[] parts = textView.getText().toString().split(":");
                try {
                    c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0].trim()));
                    c.set(Calendar.MINUTE, Integer.parseInt(parts[1].trim()));
                } catch (Exception e) {
                    // unreadable time: the picker opens on now
                }
                new MyTimePickerDialog(context, c.getTimeInMillis(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // Zero-padded with ASCII digits, so 7 and 5 become "07:05", the form the
                        // split above reads back on the next tap.
                        textView.setText(String.format(Locale.US, "%02d:%02d", hourOfDay, minute));
                    }
                }).show();
            }
        });
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
            // Styling runs after show(), once the dialog's buttons exist.
            AlertUtils.changeDefaultColor(dialog);
        }
    }
}
