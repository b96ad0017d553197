/*
 * Shows a line chart of per-day counts for a business, optionally narrowed by the ad and offer ids
 * passed in the arguments, and lets the user pick a from date and a to date to reload it.
 * startLoad resets the chart styling and calls fetchGraphData. Without a network, fetchGraphData
 * reads the stored Graph from Realm; otherwise it sends the ids and dates to the graph API method
 * through a CallWebServiceTask. A successful response replaces the stored Graph inside a Realm
 * transaction. Both paths end in updateGraph, which builds the line and its axes and then fixes
 * the viewport through resetViewport. The graphData field is the state these steps share, and date
 * picks go through checkAndApplyFilter, which shows a warning instead of fetching when the range
 * counts more than 14 days.
 */
package com.zenneren.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.zenneren.R;
import com.zenneren.api.ApiConstants;
import com.zenneren.api.Request;
import com.zenneren.dialog.MyDatePickerDialog;
import com.zenneren.realm.Graph;
import com.zenneren.realm.GraphValue;
import com.zenneren.tasks.CallWebServiceTask;
import com.zenneren.tasks.OnResponseListener;
import com.zenneren.utils.DateUtils;
import com.zenneren.utils.InternetUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import lecho.lib.hellocharts.listener.LineChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.LineChartView;

import org.json.JSONArray;

public class GraphByClickFragment extends BaseFragment {
    private LineChartView chart;
    private View llContent;
    private View llErrorMsg;
    private View llFilters;
    private View llProgress;
    private TextView tvFromDate;
    private TextView tvToDate;

    // Attribute for chart
    private boolean hasAxes = true;
    private boolean hasAxesNames = true;
    private boolean hasLines = true;
    private boolean hasPoints = true;
    private ValueShape shape = ValueShape.CIRCLE;
    /**
     * Starts true, but startLoad runs resetValues before its fetch and that sets it false, so the
     * line is drawn unfilled.
     */
    private boolean isFilled = true;
    private boolean hasLabels = false;
    private boolean isCubic = false;
    private boolean hasLabelForSelected = false;
    private boolean pointsHaveDifferentColor;
    /**
     * Stays 0 unless the arguments carry id_key; it keys both the request and the offline Realm
     * lookup.
     */
    private long businessId;
    private long adId;
    private long offerId;
    /**
     * The graph API method, the type its Graph is stored under and the y axis name. The
     * impression and QR code graphs are this screen with their own values.
     */
    protected String graphMethod = ApiConstants.GRAPH_CLICK_METHOD;
    protected int graphType = ApiConstants.TYPE_CLICK;
    protected String countName = "Clicks Count";

    @Override
    public void loadBundleExtras(Bundle extras) {
        super.loadBundleExtras(extras);
        // id_key is optional; when it is missing, businessId keeps its current value rather than
        // being reset.
        if (extras.containsKey("id_key")) {
            this.businessId = extras.getLong("id_key");
        }
        // Missing ad and offer ids fall back to 0, which is still sent to the server as the text
        // "0".
        this.adId = extras.getLong("ad_id_key", 0);
        this.offerId = extras.getLong("offer_id_key", 0);
    }
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_graph;
    }

    /**
     * Showing progress hides both the content and any error message; hiding progress shows the
     * content again but leaves the error message as it was, so updateGraph decides whether it
     * appears.
     */
    public void displayProgress(boolean display) {
        llContent.setVisibility(display ? View.GONE : View.VISIBLE);
        llProgress.setVisibility(display ? View.VISIBLE : View.GONE);
        if (display) {
            llErrorMsg.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initObjects() {
        chart = (LineChartView) findViewById(R.id.chart);
        // The touch callbacks do nothing, and value selection is enabled only when
        // hasLabelForSelected is set, which resetValues turns off.
        chart.setOnValueTouchListener(new ValueTouchListener());

        llProgress = findViewById(R.id.llProgress);
        llContent = findViewById(R.id.llContent);
        llFilters = findViewById(R.id.llFilters);
        llErrorMsg = findViewById(R.id.llErrorMsg);

        tvFromDate = (TextView) findViewById(R.id.tvFromDate);
        tvToDate = (TextView) findViewById(R.id.tvToDate);

        // The fragment itself receives clicks on both date fields and tells them apart by view id
        // in onClick.
        tvToDate.setOnClickListener(this);
        tvFromDate.setOnClickListener(this);
    }

    @Override
    public void onDestroyPop() {
        super.onDestroyPop();
    }

    @Override
    protected void startLoad() {
        // Null dates mean neither start_date nor end_date is sent, so the server picks the default
        // range.
        resetValues();
        fetchGraphData(null, null);
    }

    private void fetchGraphData(Date date1, Date date2) {
        // Offline, the first stored Graph for this business and graph type is shown; the ad id,
        // offer id and requested dates play no part in that lookup.
        if(!InternetUtils.isNetworkConnected(getContext())){
            displayProgress(false);

            //Load it with Realm
            graphData = realm.where(Graph.class).equalTo("businessId", businessId).equalTo("type", graphType).findFirst();
            updateGraph();

        }else{
            // The filter row stays visible during a reload only if a graph is already held.
            llFilters.setVisibility(graphData != null ? View.VISIBLE : View.GONE);
            displayProgress(true);
            List<Request> mRequests = new ArrayList<>();
            // Every parameter is sent as text; the ids are concatenated onto an empty string, so
            // an absent id goes out as "0".
            mRequests.add(new Request("business_id", "" + businessId, Request.TYPE.TEXT));
            mRequests.add(new Request("ads_id", "" + adId, Request.TYPE.TEXT));
            mRequests.add(new Request("offer_id", "" + offerId, Request.TYPE.TEXT));

            if (date1 != null) {
                mRequests.add(new Request("start_date", "" + DateUtils.getServerDate(date1), Request.TYPE.TEXT));
            }
            if (date2 != null) {
                mRequests.add(new Request("end_date", "" + DateUtils.getServerDate(date2), Request.TYPE.TEXT));
            }


            new CallWebServiceTask(getContext(),
                    graphMethod, mRequests, new OnResponseListener() {
                @Override
                public void onSuccess(String result) {
                    try {
                        Log.v("data impression", "--"+result);
                        // The delete and the parse both write to the Realm, so they must run
                        // inside this transaction. A failed parse cancels the transaction, so the
                        // previous graph is kept; the finally block commits only an open transaction.
                        realm.beginTransaction();
                        if (graphData != null) {
                            // The old Graph is deleted before parsing so the replacement is not
                            // stored beside it, since the offline query only takes the first
                            // match.
                            graphData.deleteFromRealm();
                        }
                        JSONArray jaData = new JSONArray(result);
                        // parseGraphData is given the open Realm and the same business id and type
                        // that the offline query filters on.
                        graphData = ApiConstants.parseGraphData(realm, jaData, businessId, graphType);
                        llFilters.setVisibility(graphData != null ? View.VISIBLE : View.GONE);
                        displayProgress(false);
                        updateGraph();
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (realm != null && !realm.isClosed() && realm.isInTransaction()) {
                            realm.cancelTransaction();
                        }
                        // After the transaction is cancelled, onError still drops graphData and
                        // shows the error message, even though the earlier stored Graph remains in
                        // Realm.
                        onError(400, null);
                    } finally {
                        if (realm != null && !realm.isClosed() && realm.isInTransaction()) {
                            realm.commitTransaction();
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    displayProgress(false);

                    // A parse or network failure clears graphData so updateGraph shows the error
                    // message; the chart keeps whatever it last drew, and the filter row keeps its
                    // visibility.
                    graphData = null;
                    updateGraph();
                }
            }).execute();
        }
    }

    private void resetValues() {
        hasAxes = true;
        hasAxesNames = true;
        hasLines = true;
        hasPoints = true;
        shape = ValueShape.CIRCLE;
        isFilled = false;
        hasLabels = false;
        isCubic = false;
        hasLabelForSelected = false;
        pointsHaveDifferentColor = false;
    }

    /**
     * Assumes graphData is non-null. updateGraph checks this before calling it. The y range is
     * 0 to 300, or to the highest count when that is larger, and x spans 0 to the number of values.
     */
    private void resetViewport() {
        // Reset viewport height range to (0,300), raised to the highest count if above
        final Viewport v = new Viewport(chart.getMaximumViewport());
        // Example: counts 120, 450 and 80 give top 450 and right 3, so the last point at x 2 sits
        // one unit in from the right edge; counts that are all below 300 leave top at 300, so
        // small values are not stretched to full height.
        float top = 300;
        for (GraphValue value : graphData.getGraphValueList()) {
            top = Math.max(top, value.getCount());
        }
        v.bottom = 0;
        v.top = top;
        v.left = 0;
        v.right = graphData.getGraphValueList().size();
        // Both the maximum and the current viewport are set because updateGraph turns off viewport
        // calculation, so the chart shows exactly this window.
        chart.setMaximumViewport(v);
        chart.setCurrentViewport(v);
    }

    private void updateGraph() {
        // With no graph or no values, only the error message is shown and the chart is left as it
        // was last drawn.
        if (graphData == null || !graphData.hasGraphValue()) {
            llErrorMsg.setVisibility(View.VISIBLE);
            return;
        }
        int countValues = graphData.getGraphValueList().size();

        // Only one line is built from the stored values.
        int numLines = 1;

        List<Line> lines = new ArrayList<Line>();
        for (int i = 0; i < numLines; ++i) {

            List<PointValue> values = new ArrayList<PointValue>();
            for (int j = 0; j < countValues; ++j) {
                GraphValue value = graphData.getGraphValueList().get(j);
                // Each point's x is its index j, which matches the positions 0, 1, 2… given to the
                // axis labels below.
                values.add(new PointValue(j, Float.valueOf(value.getCount()).floatValue()));
            }

            Line line = new Line(values);
            // Taking index 5 modulo the palette length keeps the index in range whatever the
            // palette size.
            line.setColor(ChartUtils.COLORS[5 % ChartUtils.COLORS.length]);
            line.setShape(shape);
            line.setCubic(isCubic);
            line.setFilled(isFilled);
            line.setHasLabels(hasLabels);
            line.setHasLabelsOnlyForSelected(hasLabelForSelected);
            line.setHasLines(hasLines);
            line.setHasPoints(hasPoints);

            if (pointsHaveDifferentColor) {
                line.setPointColor(ChartUtils.COLORS[5 % ChartUtils.COLORS.length]);
            }
            lines.add(line);
        }

        LineChartData data = new LineChartData(lines);

        if (hasAxes) {
            float axisValuePos = 0f;

            List<AxisValue> axisValuesForX = new ArrayList<AxisValue>();

            for (GraphValue value : graphData.getGraphValueList()) {
                // Each label is the value's day, placed at the same position as its point.
                axisValuesForX.add(new AxisValue(axisValuePos).setLabel(String.valueOf(value.getDay())));
                axisValuePos++;
            }

            Axis axisX = new Axis(axisValuesForX);
            axisX.setHasLines(true);
            Axis axisY = new Axis().setHasLines(true);
            if (hasAxesNames) {
                // The x axis name comes from the stored graph's label and the y axis name from
                // countName, which subclasses set.
                axisX.setName(graphData.getLabel());
                axisY.setName(countName);
            }
            data.setAxisXBottom(axisX);
            data.setAxisYLeft(axisY);
        } else {
            data.setAxisXBottom(null);
            data.setAxisYLeft(null);
        }

        data.setBaseValue(Float.NEGATIVE_INFINITY);
        chart.setZoomEnabled(false);
        chart.isScrollEnabled();
        chart.setLineChartData(data);
        // Calculation is turned off after the data is set so that the window resetViewport sets is
        // kept and not recomputed from the data.
        chart.setViewportCalculationEnabled(false);
        chart.setValueSelectionEnabled(hasLabelForSelected);
        resetViewport();
    }

    @Override
    public void onRefreshData(String type) {
        super.onRefreshData(type);
    }

    private class ValueTouchListener implements LineChartOnValueSelectListener {

        @Override
        public void onValueSelected(int lineIndex, int pointIndex, PointValue value) {
        }

        @Override
        public void onValueDeselected() {

        }

    }

    /**
     * Shared by the fetch, the response callback and drawing; it holds a Realm object that is
     * deleted and replaced inside the success transaction, and null means there is nothing to
     * draw.
     */
    private Graph graphData;

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.tvFromDate) {
            // The picker opens on the date currently shown, or on today when the text does not
            // parse, such as before any date has been chosen.
            Date showDate = DateUtils.getDateFromDisplayDate(tvFromDate.getText().toString());
            if (showDate == null) {
                showDate = new Date();
            }

            MyDatePickerDialog datePickerDialog = new MyDatePickerDialog(mActivity, -1, -1, showDate.getTime(), new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker datepicker, int year, int month, int dayofmonth) {
                    Calendar cal = Calendar.getInstance();
                    // Calendar months are zero-based like the picker's month, so they pass through
                    // unchanged; this date keeps the current time of day.
                    cal.set(year, month, dayofmonth);
                    tvFromDate.setText(DateUtils.getDisplayDate(cal.getTime()));
                    // Each pick re-runs the filter, which fetches only once both fields hold a
                    // date.
                    checkAndApplyFilter();
                }
            });
            datePickerDialog.show();

        }

        if (id == R.id.tvToDate) {
            Date showDate = DateUtils.getDateFromDisplayDate(tvToDate.getText().toString());
            if (showDate == null) {
                showDate = new Date();
            }

            MyDatePickerDialog datePickerDialog = new MyDatePickerDialog(mActivity, -1, -1, showDate.getTime(), new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker datepicker, int year, int month, int dayofmonth) {
                    Calendar cal = Calendar.getInstance();
                    // clear() zeroes the time fields, so the to date is midnight of the chosen
                    // day.
                    cal.clear();
                    cal.set(Calendar.YEAR, year);
                    cal.set(Calendar.MONTH, month);
                    cal.set(Calendar.DAY_OF_MONTH, dayofmonth);
                    tvToDate.setText(DateUtils.getDisplayDate(cal.getTime()));
                    checkAndApplyFilter();
                }
            });
            datePickerDialog.show();
        }
    }

    private void checkAndApplyFilter() {
        Date date1 = DateUtils.getDateFromDisplayDate(tvFromDate.getText().toString());
        Date date2 = DateUtils.getDateFromDisplayDate(tvToDate.getText().toString());
        // Nothing happens until both fields hold a parseable date.
        if (date1 != null && date2 != null) {

            String countDay = countDays(date1, date2);
            // countDays returns a String, which is parsed back to a number here.
            int countDays = Integer.parseInt(countDay);
            // countDays counts from today for a past start, so add the days from the start to today.
            int daysBeforeToday = -Integer.parseInt(countDays(new Date(), date1));
            // Example: from 20 days ago to 10 days ago gives countDays(date1, date2) = -10
            // (measured from today) plus daysBeforeToday 20, so 10, which fetches; from 20 days
            // ago to today gives 0 + 20 = 20, which warns.
            if (daysBeforeToday > 0) {
                countDays += daysBeforeToday;
            }
            // A range over 14 days only shows the warning dialog; no request is made and the
            // current chart stays.
            if (countDays > 14) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setIcon(0);
                builder.setTitle(R.string.warning);
                builder.setMessage(R.string.warning_text);
                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            } else {
                fetchGraphData(date1, date2);
            }


        }
    }

    /**
     * Returns, as a String, the number of calendar days from the later of the first date and today
     * to the second date. Example: a past first date and a second date three days ahead give "3",
     * and a second date before that start gives a negative count.
     */
    public String countDays(Date Created_convertedDate, Date Expire_CovertedDate) {
        int e_day, e_month, e_year, c_day, c_month, c_year;

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        Date todayWithZeroTime = calendar.getTime();


        // A start before today's midnight is moved up to today, so any past start counts from
        // today.
        if (Created_convertedDate.after(todayWithZeroTime)) {
            Calendar c_cal = Calendar.getInstance();
            c_cal.setTime(Created_convertedDate);
            c_year = c_cal.get(Calendar.YEAR);
            c_month = c_cal.get(Calendar.MONTH);
            c_day = c_cal.get(Calendar.DAY_OF_MONTH);

        } else {
            Calendar c_cal = Calendar.getInstance();
            c_cal.setTime(todayWithZeroTime);
            c_year = c_cal.get(Calendar.YEAR);
            c_month = c_cal.get(Calendar.MONTH);
            c_day = c_cal.get(Calendar.DAY_OF_MONTH);
        }

        /**************
         * Expire dates
         *****************/

        Calendar e_cal = Calendar.getInstance();
        e_cal.setTime(Expire_CovertedDate);

        e_year = e_cal.get(Calendar.YEAR);
        e_month = e_cal.get(Calendar.MONTH);
        e_day = e_cal.get(Calendar.DAY_OF_MONTH);

        Calendar date1 = Calendar.getInstance();
        Calendar date2 = Calendar.getInstance();

        // clear() before set drops the time of day, so both calendars sit at midnight and their
        // difference is a whole number of days apart from daylight-saving shifts.
        date1.clear();
        date1.set(c_year, c_month, c_day);
        date2.clear();
        date2.set(e_year, e_month, e_day);

        long diff = date2.getTimeInMillis() - date1.getTimeInMillis();

        // The quotient is rounded to the nearest whole day, so a daylight-saving hour does not change it.
        float dayCount = (float) diff / (24 * 60 * 60 * 1000);

        return ("" + Math.round(dayCount));

    }

}
