/*
 * Shows a paged, filterable list of articles mixed with ads, loaded from the "article/lists" web
 * call, with swipe-to-refresh, load-more paging, a toolbar search box and an animated filter panel
 * for date range, distance, city and category. startLoad builds the adapter, then starts the first
 * article fetch and the city and category lookups. Reset, the search button, typed search, refresh
 * and load more all reload through fetchData, which reads the filter widgets, sends them with the
 * paging fields and passes the parsed rows to updateAdapter. The paging state in offset, isLast
 * and adId is shared by fetchData, its callbacks, the text watcher and the adapter's load-more
 * listener.
 */
package com.zenneren.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.zenneren.R;
import com.zenneren.activity.MainActivity;
import com.zenneren.api.ApiConstants;
import com.zenneren.api.Request;
import com.zenneren.dialog.MyDatePickerDialog;
import com.zenneren.realm.Article;
import com.zenneren.realm.Category;
import com.zenneren.realm.City;
import com.zenneren.recycle.LoadMoreFData;
import com.zenneren.recycle.LoadMoreRecyclerBaseAdapter;
import com.zenneren.recycle.OnLoadMoreListener;
import com.zenneren.recycle.SpacesItemDecoration;
import com.zenneren.tasks.CallWebServiceTask;
import com.zenneren.tasks.OnResponseListener;
import com.zenneren.utils.AlertUtils;
import com.zenneren.utils.DateUtils;
import com.zenneren.utils.DisplayImageUtils;
import com.zenneren.utils.InternetUtils;
import com.zenneren.utils.KeyboardUtils;
import com.zenneren.utils.StringUtils;
import com.zenneren.widgets.CustomSeekBar;
import com.zenneren.widgets.ListRecyclerView;
import com.zenneren.widgets.MyTextView;

import io.nlopez.smartlocation.SmartLocation;
import io.realm.RealmObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * mActivity, loginUser, realm, findViewById and getStringA are not declared in this class and come
 * from the superclass side of the hierarchy.
 */
public class ArticleFragment extends BaseFragment {

    private SwipeRefreshLayout swipeRefreshLayout;
    private ListRecyclerView listRecyclerView;
    private LinearLayout llFilterOptions;
    /**
     * Start index for the next page request; set to 0 when a new list begins and advanced by 15
     * after each non-empty response, so pages go 0, 15, 30.
     */
    private int offset;
    /**
     * True once a response has fewer than 15 rows or none; load more stops fetching while it is
     * set, and every path that restarts paging clears it.
     */
    private boolean isLast;
    private ImageView ivSearch;
    private EditText edtSearch;
    private AppCompatSpinner categorySpinner, citySpinner;
    private FrameLayout frgbg;
    private HomeListAdapter adapter;
    private ArrayAdapter<String> cityAdapter, categoryAdapter;
    /**
     * Spinner labels with a placeholder at index 0 ("Select City" or "Select Category"), so the
     * label at index i+1 belongs to the record at index i of cityRecord or catRecord.
     */
    private List<String> cityList, catList;
    private List<City> cityRecord;
    private List<Category> catRecord;
    /**
     * Query of the last typed search; it lets the watcher reload when the box is emptied after a
     * search, but not when the box was already empty.
     */
    private String lastSearch;
    private MyTextView tvFromDate, tvToDate, tvDistanceTypeStart, tvDistanceTypeEnd;
    private CustomSeekBar customSeekBarDistance;
    private TextView tvNotifications;
    /**
     * Comma-separated business ids of the ad rows already listed, sent as ads_id; it is empty for
     * the first page and on refresh.
     */
    private String adId;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    /**
     * Looks up the views and wires the click listeners; the filter panel starts hidden, with the
     * date row hidden and the city and category spinner rows shown.
     */
    @Override
    protected void initObjects() {
        llFilterOptions = findViewById(R.id.llFilterOptions);
        frgbg = findViewById(R.id.fragment_home_bg);
        frgbg.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.article_white_bg));
        llFilterOptions.setVisibility(View.GONE);
        findViewById(R.id.llDate).setVisibility(View.GONE);
        findViewById(R.id.llSpinner).setVisibility(View.VISIBLE);
        findViewById(R.id.llCategorySpinner).setVisibility(View.VISIBLE);
        // The panel root and its inner llFilters both use this fragment as their click listener;
        // onClick makes a tap on the root toggle the panel and ignores taps on llFilters.
        llFilterOptions.setOnClickListener(this);
        findViewById(R.id.llFilters).setOnClickListener(this);
        findViewById(R.id.btnReset).setOnClickListener(this);
        findViewById(R.id.btnSearch).setOnClickListener(this);
        tvFromDate = findViewById(R.id.tvFromDate);
        tvFromDate.setOnClickListener(this);
        tvToDate = findViewById(R.id.tvToDate);
        tvToDate.setOnClickListener(this);
        tvDistanceTypeStart = findViewById(R.id.tvDistanceTypeStart);
        tvDistanceTypeEnd = findViewById(R.id.tvDistanceTypeEnd);
        customSeekBarDistance = findViewById(R.id.customSeekBarDistance);

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);

        listRecyclerView = findViewById(android.R.id.list);
        // setHasFixedSize tells RecyclerView that changes to the items do not change the size of
        // the list view itself.
        listRecyclerView.setHasFixedSize(true);
        listRecyclerView.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        listRecyclerView.setLayoutManager(linearLayoutManager);
        // The gap between rows is the dp_10 dimension, converted to pixels.
        listRecyclerView.addItemDecoration(new SpacesItemDecoration(getResources().getDimensionPixelOffset(R.dimen.dp_10)));

        citySpinner = findViewById(R.id.spinner_city);
        categorySpinner = findViewById(R.id.spinner_category);
    }

    /**
     * Loads the cities only while cityList is null or empty and the connection check passes. On
     * success it rebuilds cityList and cityRecord with the placeholder first and installs a new
     * spinner adapter. An empty array keeps the existing adapter; parse exceptions are only logged
     * and errors are ignored.
     */
    private void fetchCityList() {
        if ((cityList == null || cityList.size() == 0) && InternetUtils.checkAndShowAlert(getContext(), false)) {
            new CallWebServiceTask(getContext(), "setting/get_city", null, new OnResponseListener() {
                @Override
                public void onSuccess(String jsonData) {
                    try {
                        // The body of this response is a bare JSON array of city objects.
                        JSONArray jaData = new JSONArray(jsonData);
                        if (jaData != null && jaData.length() > 0) {
                            cityList = new ArrayList<>();
                            cityRecord = new ArrayList<>();
                            // The placeholder shifts the spinner positions by one relative to
                            // cityRecord; fetchData looks cities up by name and skips this label.
                            cityList.add("Select City");
                            for (int i = 0; i < jaData.length(); i++) {
                                JSONObject jo = jaData.getJSONObject(i);
                                City city = ApiConstants.parseCity(jo);
                                cityList.add(city.getName());
                                cityRecord.add(city);
                            }
                            cityAdapter = new ArrayAdapter<>(getActivity(), R.layout.custom_spinner, cityList);
                            cityAdapter.setDropDownViewResource(R.layout.custom_dropdown_spinner);
                            citySpinner.setAdapter(cityAdapter);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(int errorCode, String message) {

                }
            }).execute();
        }
    }

    /**
     * Follows the same load-once pattern for "category/get_categories", but the response is an
     * object whose "categories" array ApiConstants.parseCategories parses in one call. The spinner
     * adapter is replaced after parsing, outside the non-empty check.
     */
    private void fetchCategoryList() {
        if ((catList == null || catList.size() == 0) && InternetUtils.checkAndShowAlert(getContext(), false)) {
            new CallWebServiceTask(getContext(), "category/get_categories", null, new OnResponseListener() {
                @Override
                public void onSuccess(String jsonData) {
                    try {
                        JSONObject joData = new JSONObject(jsonData);
                        JSONArray jaData = joData.getJSONArray("categories");
                        if (jaData != null && jaData.length() > 0) {
                            catList = new ArrayList<>();
                            catRecord = new ArrayList<>();
                            catList.add("Select Category");
                            // Replaces the empty list created just above; a null result leaves the
                            // spinner with only the placeholder label.
                            catRecord = ApiConstants.parseCategories(jaData);
                            if (catRecord != null) {
                                for (int i = 0; i < catRecord.size(); i++) {
                                    catList.add(catRecord.get(i).getName());
                                }
                            }
                        }
                        categoryAdapter = new ArrayAdapter<>(getActivity(), R.layout.custom_spinner, catList);
                        categoryAdapter.setDropDownViewResource(R.layout.custom_dropdown_spinner);
                        categorySpinner.setAdapter(categoryAdapter);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(int errorCode, String message) {

                }
            }).execute();
        }
    }



    /**
     * Rebuilds the MainActivity toolbar for this screen: the title, a newly inflated menu row with
     * the filter, notification and search icons, and a badge showing loginUser's notification
     * count.
     */
    @Override
    protected void updateToolbar() {
        super.updateToolbar();
        if (mActivity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) mActivity;
            mainActivity.updateTitle(getStringA(R.string.all_article));
            LinearLayout layout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.menu_filtered_data, null, false);
            layout.findViewById(R.id.ivFilter).setOnClickListener(this);
            layout.findViewById(R.id.rlNotifications).setOnClickListener(this);

            ivSearch = layout.findViewById(R.id.ivSearch);
            ivSearch.setOnClickListener(this);

            edtSearch = mainActivity.getEdtSearch();
            // Removing the watcher before adding it keeps it registered once on the activity's
            // search box, even when this method runs more than once.
            edtSearch.removeTextChangedListener(textWatcher);
            edtSearch.addTextChangedListener(textWatcher);

            tvNotifications = (MyTextView) layout.findViewById(R.id.tvNotifications);
            // The badge is hidden at zero; otherwise it shows the count as formatted by
            // StringUtils.shortCount.
            tvNotifications.setVisibility(loginUser.getNotificationCount() > 0 ? View.VISIBLE : View.GONE);
            tvNotifications.setText(StringUtils.shortCount(loginUser.getNotificationCount()));
            mainActivity.updateToolbarOptions(layout);
        }
    }

    /**
     * Sets up the distance seek bar (0 to 100, labelled with the user's distance type, starting at
     * 0), creates an empty adapter and gives the city spinner an empty list. The adapter has to
     * exist before fetchData runs, because fetchData uses it at once.
     */
    @Override
    protected void startLoad() {
        tvDistanceTypeStart.setText(loginUser.getDistanceType());
        tvDistanceTypeEnd.setText(loginUser.getDistanceType());
        int padding = getResources().getDimensionPixelOffset(R.dimen.dp_30);
        customSeekBarDistance.setLeftPadding(padding);
        customSeekBarDistance.setRightPadding(padding);
        customSeekBarDistance.setPostfix(loginUser.getDistanceType());
        customSeekBarDistance.setMax(100);
        customSeekBarDistance.setProgress(0);
        adapter = new HomeListAdapter(new ArrayList<RealmObject>());
        listRecyclerView.setAdapter(adapter);
        // An empty cityList, not null, still passes fetchCityList's guard, so the cities get
        // loaded; the empty adapter also keeps cityAdapter non-null for the reset button.
        cityList = new ArrayList<>();
        cityAdapter = new ArrayAdapter<>(getActivity(), R.layout.custom_spinner, cityList);
        cityAdapter.setDropDownViewResource(R.layout.custom_dropdown_spinner);
        citySpinner.setAdapter(cityAdapter);
        // fetchData reads the spinner selections when it builds the request, so whatever the
        // spinners hold at this point goes into the first article request.
        fetchData(false, false);
        fetchCityList();
        fetchCategoryList();
    }

    /**
     * One click handler, dispatched on view id, serves the filter panel, its buttons, the date
     * fields and the toolbar icons.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivFilter:
                KeyboardUtils.hideKeyboard(mActivity);
                toggleFilterOptions();
                break;
            // Reset clears both dates, moves the spinners back to the placeholder at position 0,
            // sets the distance to zero and reloads from offset 0. The category spinner is only
            // changed once its adapter and list exist.
            case R.id.btnReset:
                tvFromDate.setText("");
                tvToDate.setText("");
                if (cityAdapter.getCount() > 0) {
                    citySpinner.setSelection(0);
                }
                if (categoryAdapter != null && catList != null && categoryAdapter.getCount() > 0) {
                    categorySpinner.setSelection(0);
                }
                customSeekBarDistance.setProgress(0);
                adapter.clearList();
                isLast = false;
                offset = 0;
                fetchData(false, false);
                break;
            // Search calls toggleFilterOptions and restarts paging with the current filters, which
            // it leaves unchanged.
            case R.id.btnSearch:
                toggleFilterOptions();
                adapter.clearList();
                isLast = false;
                offset = 0;
                fetchData(false, false);
                break;
            case R.id.llFilterOptions:
                toggleFilterOptions();
                break;
            // Clicks on llFilters are absorbed here with no action, unlike llFilterOptions, which
            // toggles the panel.
            case R.id.llFilters:
                //do nothing
                break;
            // The from-date picker opens on the field's current date, or on today when the field
            // is blank or cannot be parsed. Its upper bound is the to-date, or -1 when that field
            // has no date. The to-date picker below mirrors this, with the from-date as its lower
            // bound.
            case R.id.tvFromDate:
                Date date = DateUtils.getDateFromDisplayShortDate(tvFromDate.getText().toString());
                if (date == null) {
                    date = new Date();
                }
                Date maxDate = DateUtils.getDateFromDisplayShortDate(tvToDate.getText().toString());
                new MyDatePickerDialog(getContext(), -1, maxDate != null ? maxDate.getTime() : -1, date.getTime(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar c = Calendar.getInstance();
                        // clear() empties every field first, so the result is midnight on the
                        // picked day instead of keeping the current time; monthOfYear is already
                        // 0-based, like Calendar.MONTH.
                        c.clear();
                        c.set(Calendar.YEAR, year);
                        c.set(Calendar.MONTH, monthOfYear);
                        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        tvFromDate.setText(DateUtils.getDisplayShortDate(c.getTime()));
                    }
                }).show();
                break;
            // Reuses the date variable declared in the case above, since all switch cases share
            // one scope.
            case R.id.tvToDate:
                date = DateUtils.getDateFromDisplayShortDate(tvToDate.getText().toString());
                if (date == null) {
                    date = new Date();
                }
                Date minDate = DateUtils.getDateFromDisplayShortDate(tvFromDate.getText().toString());
                new MyDatePickerDialog(getContext(), minDate != null ? minDate.getTime() : -1, -1, date.getTime(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar c = Calendar.getInstance();
                        c.clear();
                        c.set(Calendar.YEAR, year);
                        c.set(Calendar.MONTH, monthOfYear);
                        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        tvToDate.setText(DateUtils.getDisplayShortDate(c.getTime()));
                    }
                }).show();
                break;
            // Opens notifications only when no login prompt is needed and the host activity is
            // MainActivity.
            case R.id.rlNotifications:
                if (!mActivity.isNeedToAskForLogin() && mActivity instanceof MainActivity) {
                    ((MainActivity) mActivity).getFragmentUtils().pushFragment(new NotificationFragment(), true, true);
                }
                break;
            case R.id.ivSearch:
                toggleSearch();
                break;
            default:
                break;
        }
    }

    /**
     * Flips the search icon's selected state and treats it as the mode. When selected, it hides
     * the title and shows and focuses the search box with the keyboard. When not selected, it
     * hides the keyboard, empties the box, restores the title and hides the box.
     */
    private void toggleSearch() {
        ivSearch.setSelected(!ivSearch.isSelected());
        if (ivSearch.isSelected()) {
            ((MainActivity) mActivity).setTitleVisibility(View.GONE);
            edtSearch.setVisibility(View.VISIBLE);
            KeyboardUtils.showKeyboard(mActivity);
            edtSearch.requestFocus();
        } else {
            KeyboardUtils.hideKeyboard(mActivity);
            // setText fires the text watcher, so emptying the box after a search reloads the list
            // without a query.
            if (edtSearch.length() > 0) {
                edtSearch.setText("");
            }
            ((MainActivity) mActivity).setTitleVisibility(View.VISIBLE);
            edtSearch.setVisibility(View.GONE);
        }
    }

    /**
     * Animates the panel's vertical scale over 1000 ms. Closing shrinks it from 1 to 0 and sets it
     * GONE at the end; opening grows it from 0 to 1 with a bounce. The black_trans dim background
     * stays transparent while the panel scales and is applied only when the opening ends or is
     * cancelled.
     */
    private void toggleFilterOptions() {
        if (llFilterOptions.getVisibility() == View.VISIBLE) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(llFilterOptions, "scaleY", 1f, 0f);
            animator.setDuration(1000);
            animator.setInterpolator(new LinearOutSlowInInterpolator());
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    llFilterOptions.setBackgroundColor(Color.TRANSPARENT);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    llFilterOptions.setVisibility(View.GONE);
                }

                // A cancelled close also hides the panel, so an interrupted close still leaves it
                // GONE.
                @Override
                public void onAnimationCancel(Animator animation) {
                    llFilterOptions.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            animatorSet.play(animator);
            animatorSet.start();
        } else {
            // With the pivot at the top-left, the panel unfolds downward from its top edge; scaleY
            // is set to 0 before the animation makes it visible, so it does not flash at full
            // size.
            llFilterOptions.setPivotX(0);
            llFilterOptions.setPivotY(0);
            llFilterOptions.setScaleY(0);
            ObjectAnimator animator = ObjectAnimator.ofFloat(llFilterOptions, "scaleY", 0f, 1f);
            animator.setDuration(1000);
            animator.setInterpolator(new BounceInterpolator());
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    llFilterOptions.setVisibility(View.VISIBLE);
                    llFilterOptions.setBackgroundColor(Color.TRANSPARENT);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    llFilterOptions.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.black_trans));
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    llFilterOptions.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.black_trans));
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            animatorSet.play(animator);
            animatorSet.start();
        }
    }

    /**
     * Pull-to-refresh restarts at offset 0; the refresh path in fetchData keeps the current rows
     * until new ones arrive.
     */
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            offset = 0;
            fetchData(true, false);
        }
    };

    /**
     * Builds the "article/lists" request from the paging state and the filter widgets, then sends
     * it; it does nothing when the fragment is detached or offline. isRefresh asks for the first
     * 15 rows and replaces the list only when rows arrive. isSearch clears the list when the
     * response arrives. A plain call loads the page at offset and shows a progress footer.
     */
    private void fetchData(final boolean isRefresh, final boolean isSearch) {
        if (isDetached() || !InternetUtils.isNetworkConnected(getContext())) {
            return;
        }
        // The last known location comes from SmartLocation; when there is none, latitude and
        // longitude are sent as "0".
        Location mLastLoc = SmartLocation.with(mActivity).location().getLastLocation();
        List<Request> requests = new ArrayList<>();
        if (isRefresh) {
            adapter.setEnableLoadMore(false);
            adId = "";
            requests.add(new Request("Offset", "0", Request.TYPE.TEXT));
            requests.add(new Request("Limit", "15", Request.TYPE.TEXT));
        } else {
            // For later pages, adId collects the bus ids of every listed Article whose list_type
            // is "ads". For example, ad rows with bus ids 7 and 12 give "7,12".
            if (offset==0){
                adId = "";
            }else {
                // comma separated business ids of the ads already in the list
                adId = "";
                for (int i = 0; i < adapter.getItemList().size(); i++) {
                    if (adapter.getItemList().get(i) instanceof Article) {
                        Article article = ((Article) adapter.getItemList().get(i));
                        if (article.getList_type()!=null && article.getList_type().equals("ads"))
                        {
                            if (adId!=null && !adId.equals(""))
                            {
                                adId = adId +","+ article.getBus_id();
                            }else {
                                adId = ""+article.getBus_id();
                            }
                        }

                    }
                }
            }
            // Shows the progress footer while a non-refresh page loads.
            adapter.updateFooter(LoadMoreFData.ViewType.PROGRESS, null);
            requests.add(new Request("Offset", "" + offset, Request.TYPE.TEXT));
            requests.add(new Request("Limit", "15", Request.TYPE.TEXT));
        }
        // ads_id is sent on every request, as an empty value for the first page and on refresh.
        requests.add(new Request("ads_id", adId, Request.TYPE.TEXT));
        requests.add(new Request("deLatitude", "" + ((mLastLoc != null) ? mLastLoc.getLatitude() : "0"), Request.TYPE.TEXT));
        requests.add(new Request("deLongitude", "" + ((mLastLoc != null) ? mLastLoc.getLongitude() : "0"), Request.TYPE.TEXT));
        requests.add(new Request("user_id", "" + loginUser.getUserId(), Request.TYPE.TEXT));
        requests.add(new Request("DistanceType", "" + loginUser.getDistanceType(), Request.TYPE.TEXT));

        // The radius is the seek bar value, 0 to 100, sent with the user's DistanceType; it is 0
        // after a reset.
        requests.add(new Request("iRadius", "" + customSeekBarDistance.getProgress(), Request.TYPE.TEXT));
        // A date is only sent when its display field parses, so blank fields send no start_date or
        // end_date.
        Date startDate = DateUtils.getDateFromDisplayShortDate(tvFromDate.getText().toString());
        if (startDate != null) {
            requests.add(new Request("start_date", "" + DateUtils.getServerDate(startDate), Request.TYPE.TEXT));
        }
        Date endDate = DateUtils.getDateFromDisplayShortDate(tvToDate.getText().toString());
        if (endDate != null) {
            requests.add(new Request("end_date", "" + DateUtils.getServerDate(endDate), Request.TYPE.TEXT));
        }
        // searchKey is sent on every request; an empty box sends an empty value.
        if (edtSearch != null && edtSearch.getText() != null && !StringUtils.isEmpty(edtSearch.getText().toString())) {
            requests.add(new Request("searchKey", "" + edtSearch.getText().toString(), Request.TYPE.TEXT));
        } else {
            requests.add(new Request("searchKey", "", Request.TYPE.TEXT));
        }
        // A city is sent only for a real selection. The placeholder is skipped and the label is
        // matched to cityRecord by name, with the first match winning; no cityID is sent when
        // nothing matches.
        if (citySpinner != null && citySpinner.getSelectedItem() != null && !citySpinner.getSelectedItem().toString().equals("Select City")) {
            long cityId = -1;
            if (cityRecord != null && cityRecord.size() > 0) {
                for (int i = 0; i < cityRecord.size(); i++) {
                    if (cityRecord.get(i).getName().toString().equals(citySpinner.getSelectedItem().toString())) {
                        cityId = cityRecord.get(i).getId();
                        break;
                    }
                }
                if (cityId != -1) {
                    requests.add(new Request("cityID", cityId + "", Request.TYPE.TEXT));
                }
            }
        }
        // The category works the same way against catRecord and sends category_id.
        if (categorySpinner != null && categorySpinner.getSelectedItem() != null && !categorySpinner.getSelectedItem().toString().equals("Select Category")) {
            long catId = -1;
            if (catRecord != null && catRecord.size() > 0) {
                for (int i = 0; i < catRecord.size(); i++) {
                    if (catRecord.get(i).getName().toString().equals(categorySpinner.getSelectedItem().toString())) {
                        catId = catRecord.get(i).getId();
                        break;
                    }
                }
                if (catId != -1) {
                    requests.add(new Request("category_id", catId + "", Request.TYPE.TEXT));
                }
            }

        }

        String method = "article/lists";
        new CallWebServiceTask(getContext(), method, requests, new OnResponseListener() {
            @Override
            public void onSuccess(String jsonData) {
                try {
                    List<RealmObject> list = null;
                    // The transaction opened here covers the article parse. It is committed in
                    // finally, even after a failure, as long as realm is still open.
                    realm.beginTransaction();
                    JSONArray jaRecords = new JSONArray(jsonData);
                    if (jaRecords != null && jaRecords.length() > 0) {
                        list = ApiConstants.parseArticleData(realm, jaRecords);
                        isLast = false;
                        // Every non-empty page advances offset by 15, even when it holds fewer
                        // rows; the size check below then marks the list as finished.
                        offset += 15;
                        adapter.setEnableLoadMore(true);
                        swipeRefreshLayout.setRefreshing(false);
                    } else {
                        adapter.setEnableLoadMore(false);
                        swipeRefreshLayout.setRefreshing(false);
                        isLast = true;
                    }

                    // A refresh drops the old rows only when new rows arrived, so an empty refresh
                    // keeps what was already shown.
                    if (isRefresh && list != null && list.size() > 0) {
                        adapter.clearList();
                    }
                    if (isSearch) {
                        adapter.clearList();
                    }
                    // Fewer than 15 rows marks the final page: 15 rows keeps load more on, while 9
                    // rows or none turns it off.
                    if (list == null || list.size() < 15) {
                        adapter.setEnableLoadMore(false);
                        swipeRefreshLayout.setRefreshing(false);
                        isLast = true;
                    }
                    updateAdapter(list);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse failures are handled like a server error with code 400.
                    onError(400, "data not valid");
                } finally {
                    if (realm != null && !realm.isClosed()) {
                        realm.commitTransaction();
                    }
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                // After a failed refresh, load more is turned back on, because the refresh path
                // turned it off.
                if (isRefresh) {
                    adapter.setEnableLoadMore(true);
                    swipeRefreshLayout.setRefreshing(false);
                }
                if (isSearch) {
                    adapter.clearList();
                }
                // Passing null adds no rows but still updates the footer. If the list is then
                // empty, an alert is shown, and its button leaves the screen through
                // onBackPressed.
                updateAdapter(null);
                if (adapter.getItemCount() <= 0) {
                    AlertUtils.showSimpleAlert(getContext(),
                            getStringA(R.string.e_error_title), getStringA(R.string.e_unknown), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    onBackPressed();
                                }
                            });
                }
            }
        }).execute();
    }

    /**
     * Live search on the toolbar box. Text longer than two characters ("abc" but not "ab")
     * restarts paging with the query. Emptying the box after a search restarts paging without one.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (!isDetached() && (editable.length() > 2 || (!StringUtils.isEmpty(lastSearch) && editable.length() == 0))) {
                adapter.clearList();
                isLast = false;
                offset = 0;
                // After the box is emptied this stores an empty string, so a second empty change
                // does not trigger another fetch.
                lastSearch = editable.toString();
                fetchData(false, true);
            }
        }
    };

    /**
     * Appends any parsed rows, then sets load more to !isLast. The footer is hidden when any rows
     * exist; an empty list shows the no-article text, or the no-internet text when offline.
     */
    private void updateAdapter(List<RealmObject> list) {
        adapter.setEnableLoadMore(!isLast);
        if (list != null) {
            adapter.addList(list);
        }
        if (adapter.getItemListCount() > 0) {
            adapter.updateFooter(LoadMoreFData.ViewType.NONE, null);
        } else {
            String s = getStringA(R.string.no_article_available);
            s = InternetUtils.isNetworkConnected(getContext()) ? s : getStringA(R.string.e_no_internet);
            adapter.updateFooter(LoadMoreFData.ViewType.ERROR, s);
        }
    }

    /**
     * Adapter over a mixed list of RealmObject rows, with load-more paging from the base class;
     * view type 1 inflates the ad row and any other type inflates the article row.
     */
    private class HomeListAdapter extends LoadMoreRecyclerBaseAdapter<RealmObject> {

        public HomeListAdapter(List<RealmObject> list) {
            super(list, listRecyclerView);
            DisplayMetrics metrics = new DisplayMetrics();
            mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            setFooterTextColor(ContextCompat.getColor(getContext(), R.color.textBlack));
            // Load more fetches the next page when the device is online and the last page has not
            // been reached; otherwise it hides the footer or shows a no-internet message.
            setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    if (InternetUtils.isNetworkConnected(mActivity)) {
                        if (!isLast) {
                            fetchData(false, false);
                        } else {
                            updateFooter(LoadMoreFData.ViewType.NONE, null);
                        }
                    } else {
                        updateFooter(LoadMoreFData.ViewType.ERROR, getStringA(R.string.e_no_internet));
                    }
                }
            });
        }

        // 1 for ads, 0 for articles
        @Override
        public int getItemViewType(int position) {
            // Only positions from 0 to getItemCount() - 2 that hold an Article are classified, as
            // 1 for ads and 0 for others. The last position, an empty list and non-Article items
            // fall through to the base class's type.
            if (position >= 0 && getItemList().size() > 0 && position < getItemCount() - 1) {
                if (getItem(position) instanceof Article) {
                    if ("ads".equals(((Article) getItemList().get(position)).getList_type())) {
                        return 1;
                    }else {
                        return 0;
                    }
                }
            }
            return super.getItemViewType(position);

        }

        @Override
        protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            if (viewType == 1) {
                ViewGroup view = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ads_list, parent, false);
                holder = new ADViewHolder(view);
            } else {
                ViewGroup view = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_article_list, parent, false);
                holder = new ViewHolder(view);
            }
            return holder;
        }

        @Override
        protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Binding dispatches on the holder class, so each row type fills only the fields it
            // shows.
            RealmObject realmObject = getItem(position);
            if (holder instanceof ViewHolder) {
                ((ViewHolder) holder).bindData(realmObject);
            } else if (holder instanceof ADViewHolder) {
                ((ADViewHolder) holder).bindData(realmObject);
            }
        }

        /**
         * Row for an ad showing the title, the description (hidden when empty), the rating text
         * and a fill-cover image; a tap opens the business details for the ad's bus id.
         */
        public class ADViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public TextView tvTitle;
            public TextView tvRating;
            public RoundedImageView rivImage;
            public TextView tvDesc;
            public CardView cvClick;

            public ADViewHolder(ViewGroup itemView) {
                super(itemView);
                tvTitle = itemView.findViewById(R.id.my_tv_title);
                tvRating = itemView.findViewById(R.id.my_tv_rating);
                rivImage = itemView.findViewById(R.id.my_rl_iv_image);
                tvDesc = itemView.findViewById(R.id.my_tv_desc);
                cvClick = itemView.findViewById(R.id.my_fl_main);
                cvClick.setOnClickListener(this);
            }

            public void bindData(RealmObject object){
                if (object instanceof Article){
                    Article article  = (Article)object;
                    tvTitle.setText(article.getTitle());
                    if (article.getDescription() != null && !article.getDescription().equals("")) {
                        tvDesc.setVisibility(View.VISIBLE);
                        tvDesc.setText(article.getDescription());
                    } else {
                        tvDesc.setVisibility(View.GONE);
                    }
                    tvRating.setText("" + article.getAvg_ratting());
                    DisplayImageUtils.displayFillCoverImage(rivImage,article.getCover_image());
                }
            }

            @Override
            public void onClick(View v) {
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION)
                    return;
                // Ad rows are created only for view type 1, which getItemViewType returns only for
                // Articles.
                Article article = (Article)getItem(position);
                BusinessDetailsFragment fragment = new BusinessDetailsFragment();
                Bundle bundle = new Bundle();
                // The business id is passed under "id_key", the same key the article row uses for
                // an article id.
                bundle.putLong("id_key", article.getBus_id());
                fragment.setArguments(bundle);
                if (mActivity instanceof MainActivity){
                    ((MainActivity)mActivity).getFragmentUtils().pushFragment(fragment,true,true);
                }
            }
        }

        /**
         * Row for a regular article showing the views, title, capitalised category (hidden when
         * empty), rating and cover photo; a tap opens the article details.
         */
        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public TextView tvTitle;
            public TextView tvType;
            public CardView cvMain;
            public TextView tvRating, tvView;
            public RoundedImageView rivImage;

            public ViewHolder(final ViewGroup itemView) {
                super(itemView);
                tvTitle = (TextView) itemView.findViewById(R.id.artist_tv_title);
                tvType = (TextView) itemView.findViewById(R.id.artist_tv_type);
                cvMain = (CardView) itemView.findViewById(R.id.artist_fl_main);
                tvRating = (TextView) itemView.findViewById(R.id.artist_tv_rating);
                tvView = (TextView) itemView.findViewById(R.id.artist_tv_view);
                rivImage = (RoundedImageView) itemView.findViewById(R.id.artist_rl_iv_image);
                cvMain.setOnClickListener(this);
            }

            public void bindData(RealmObject realmObject) {
                if (realmObject instanceof Article) {
                    Article article = (Article)realmObject;
                    tvView.setText(String.valueOf(article.getTotal_views()));
                    tvTitle.setText(article.getTitle());
                    if (article.getCategory_name() != null && !article.getCategory_name().equals("")) {
                        tvType.setText(StringUtils.doCapitalFirstLetter(article.getCategory_name()));
                        tvType.setVisibility(View.VISIBLE);
                    } else {
                        tvType.setVisibility(View.GONE);
                    }
                    // A zero average rating shows as "0" instead of "0.0".
                    if (article.getAvg_ratting()==0.0){
                        tvRating.setText("0");
                    }else {
                        tvRating.setText(String.valueOf(article.getAvg_ratting()));
                    }
                    DisplayImageUtils.displayPhoto(rivImage, article.getCover_image());
                }
            }

            @Override
            public void onClick(View view) {
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION)
                    return;
                // Reads the item through the outer adapter field, unlike the ad row; a non-Article
                // item only shows an alert.
                RealmObject data = (RealmObject)adapter.getItem(position);
                if (data instanceof Article){
                    Article article = (Article)data;
                    ArticleDetailsFragment detailsFragment = new ArticleDetailsFragment();
                    Bundle bundle = new Bundle();
                    bundle.putLong("id_key", article.getArticle_id());
                    detailsFragment.setArguments(bundle);
                    ((MainActivity) mActivity).getFragmentUtils().pushFragment(detailsFragment, true, true);
                }else {
                    AlertUtils.showSimpleAlert(getContext(),"In Progress!");
                }
            }
        }
    }
}
