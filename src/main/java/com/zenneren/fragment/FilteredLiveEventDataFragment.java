/*
 * Shows a paged list of live events fetched from the event list web call, mixing ordinary event
 * cards with ad cards and letting the user narrow results by search text, date range, city,
 * category and distance. Toolbar search, the filter panel's Search and Reset buttons,
 * pull-to-refresh and the adapter's load-more callback all lead into fetchData, which reads the
 * current controls and the last known location into request parameters and passes the parsed rows
 * to updateAdapter. The fields offset, isLast and adId carry paging state between those calls:
 * text search, Search and Reset zero offset and clear isLast first, while refresh zeroes only
 * offset. City and category choices are loaded by their own calls and mapped back to ids by
 * matching display names. startLoad relies on views bound in initObjects, and edtSearch and
 * ivSearch are bound only in updateToolbar.
 */
package com.zenneren.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.zenneren.R;
import com.zenneren.activity.MainActivity;
import com.zenneren.api.ApiConstants;
import com.zenneren.api.Request;
import com.zenneren.dialog.MyDatePickerDialog;
import com.zenneren.realm.Category;
import com.zenneren.realm.City;
import com.zenneren.realm.Event;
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
import com.zenneren.utils.LogM;
import com.zenneren.utils.StringUtils;
import com.zenneren.utils.BundleKey;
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

public class FilteredLiveEventDataFragment extends BaseFragment {

    /**
     * Item offset sent as "Offset" with the next non-refresh request; set to 0 before every new
     * query and advanced by 15 in onSuccess after each non-empty page.
     */
    private int offset;
    /**
     * Comma-separated bus ids of the ad rows already in the list, rebuilt by fetchData before each
     * request; it is empty for the first page and for refreshes.
     */
    private String adId;
    private HomeListAdapter adapter;
    /**
     * Taken from the bundle key "data_type_key" and used only by updateAdapter to choose which
     * empty-list message the footer shows.
     */
    private int dataType;
    /**
     * Set once a page comes back empty or with fewer than 15 rows; while it is true, updateAdapter
     * disables load-more and the load-more listener shows no footer instead of fetching.
     */
    private boolean isLast;
    /**
     * Text of the search that last triggered a fetch; the watcher uses it so that emptying the box
     * reloads the unfiltered list only after a search has been run.
     */
    private String lastSearch;

    private LinearLayout llFilterOptions;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListRecyclerView listRecyclerView;
    private EditText edtSearch;
    private ImageView ivSearch;
    private MyTextView tvFromDate;
    private MyTextView tvToDate;

    private MyTextView tvDistanceTypeStart;
    private MyTextView tvDistanceTypeEnd;
    private AppCompatSpinner spinnerCity;
    private AppCompatSpinner spinnerCategory;
    private CustomSeekBar seekBarDistance;
    /**
     * Display names for the city spinner, with the "Select City" placeholder at index 0, so
     * spinner position i corresponds to cityRecord entry i - 1.
     */
    private List<String> cityList;
    /**
     * Parsed cities in response order; fetchData searches it by name to turn the spinner's text
     * into a cityID.
     */
    private List<City> cityRecord;
    private ArrayAdapter<String> cityAdapter;
    /**
     * Display names for the category spinner, with the "Select Category" placeholder at index 0
     * followed by the names from catRecord in order.
     */
    private List<String> catList;
    private List<Category> catRecord;
    private ArrayAdapter<String> categoryAdapter;
    /**
     * Unread-notification badge inside the toolbar options view; hidden when the user's count is
     * zero.
     */
    private TextView tvNotifications;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void updateToolbar() {
        super.updateToolbar();
        if (mActivity instanceof MainActivity) {
            MainActivity activity = (MainActivity) mActivity;
            // The toolbar title is always the all-events string, whatever dataType holds.
            activity.updateTitle(getStringA(R.string.all_events));

            // setup toolbar options
            LinearLayout llOptions = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.menu_filtered_data, null, false);
            llOptions.findViewById(R.id.ivFilter).setOnClickListener(this);
            llOptions.findViewById(R.id.rlNotifications).setOnClickListener(this);
            // ivSearch's selected state records whether the search box is open; toggleSearch and
            // onBackPressed read it.
            ivSearch = (ImageView) (llOptions.findViewById(R.id.ivSearch));
            ivSearch.setOnClickListener(this);

            // setup search filter
            edtSearch = activity.getEdtSearch();
            // The search box belongs to the activity, so the watcher is removed before it is
            // added here and again in onDestroyPop.
            edtSearch.removeTextChangedListener(textWatcher);
            edtSearch.addTextChangedListener(textWatcher);

            // notification binding
            tvNotifications = (MyTextView) llOptions.findViewById(R.id.tvNotifications);
            // Visibility and text both come from the same count, so a count of zero hides the
            // badge while its text is still set.
            tvNotifications.setVisibility(loginUser.getNotificationCount() > 0 ? View.VISIBLE : View.GONE);
            tvNotifications.setText(StringUtils.shortCount(loginUser.getNotificationCount()));

            // update toolbar with new view
            activity.updateToolbarOptions(llOptions);
        }
    }

    @Override
    public void loadBundleExtras(Bundle extra) {
        super.loadBundleExtras(extra);
        dataType = extra.getInt("data_type_key");
    }

    @Override
    public void onDestroyPop() {
        super.onDestroyPop();
        lastSearch = null;
        if (edtSearch != null && textWatcher != null)
            edtSearch.removeTextChangedListener(textWatcher);
    }

    @Override
    protected void initObjects() {
        llFilterOptions = (LinearLayout) findViewById(R.id.llFilterOptions);
        llFilterOptions.setVisibility(View.GONE);
        // A tap on the panel's own background, which is dimmed once the panel has expanded,
        // collapses it through onClick.
        llFilterOptions.setOnClickListener(this);
        findViewById(R.id.llFilters).setOnClickListener(this);
        findViewById(R.id.btnReset).setOnClickListener(this);
        findViewById(R.id.btnSearch).setOnClickListener(this);

        // show the city and category spinners
        findViewById(R.id.llSpinner).setVisibility(View.VISIBLE);
        findViewById(R.id.llCategorySpinner).setVisibility(View.VISIBLE);
        findViewById(R.id.fragment_home_bg).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.article_white_bg));

        //Controls
        tvFromDate = (MyTextView) findViewById(R.id.tvFromDate);
        tvFromDate.setOnClickListener(this);
        tvToDate = (MyTextView) findViewById(R.id.tvToDate);
        tvToDate.setOnClickListener(this);
        tvDistanceTypeStart = (MyTextView) findViewById(R.id.tvDistanceTypeStart);
        tvDistanceTypeEnd = (MyTextView) findViewById(R.id.tvDistanceTypeEnd);
        seekBarDistance = (CustomSeekBar) findViewById(R.id.customSeekBarDistance);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        // The pull-to-refresh spinner uses the primary color, and pulling runs refreshListener.
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        swipeRefreshLayout.setOnRefreshListener(refreshListener);
        listRecyclerView = (ListRecyclerView) findViewById(android.R.id.list);
        // The list is given a fixed-size hint plus a default item animator and a linear layout
        // manager; SpacesItemDecoration adds a dp_10 gap between rows.
        listRecyclerView.setHasFixedSize(true);
        listRecyclerView.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        listRecyclerView.setLayoutManager(linearLayoutManager);
        listRecyclerView.addItemDecoration(new SpacesItemDecoration(getResources().getDimensionPixelOffset(R.dimen.dp_10)));

        // The spinners get adapters only when fetchCityList and fetchCategoryList succeed, so
        // until then their selected item is null and fetchData sends no city or category filter.
        spinnerCity = (AppCompatSpinner) findViewById(R.id.spinner_city);
        spinnerCategory = (AppCompatSpinner) findViewById(R.id.spinner_category);
    }

    @Override
    protected void startLoad() {
        tvDistanceTypeStart.setText(loginUser.getDistanceType());
        tvDistanceTypeEnd.setText(loginUser.getDistanceType());
        int dp30 = getResources().getDimensionPixelOffset(R.dimen.dp_30);
        seekBarDistance.setLeftPadding(dp30);
        seekBarDistance.setRightPadding(dp30);
        seekBarDistance.setPostfix(loginUser.getDistanceType());
        // The seek bar runs from 0 to 100 in the user's unit; its progress goes out unchanged as
        // "iRadius", so the initial 0 is sent as "0".
        seekBarDistance.setMax(100);
        seekBarDistance.setProgress(0);
        adapter = new HomeListAdapter(new ArrayList<RealmObject>());
        listRecyclerView.setAdapter(adapter);
        // isRefresh and isSearch are both false and offset is still 0, so this requests the first
        // 15 rows with an empty ads_id.
        fetchData(false, false);
        fetchCityList();
        fetchCategoryList();
    }

    @Override
    public boolean onBackPressed() {
        boolean isAlreadyClosed;
        KeyboardUtils.hideKeyboard(mActivity);
        if (ivSearch.isSelected()) {
            toggleSearch();
            isAlreadyClosed = true;
        } else
            isAlreadyClosed = super.onBackPressed();
        return isAlreadyClosed;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ivFilter) {
            KeyboardUtils.hideKeyboard(mActivity);
            toggleFilterOptions();
        } else if (id == R.id.btnReset) {
            // Reset puts every filter back to its unfiltered state: both spinners return to the
            // placeholder at index 0 and distance goes to 0; fetchData sends dates only when the
            // field text parses to a date.
            tvFromDate.setText("");
            tvToDate.setText("");
            // The spinner adapters may not exist yet, or may be empty if the category response had
            // no entries, so selection is reset only when there is something to select.
            if (cityAdapter != null && cityAdapter.getCount() > 0)
                spinnerCity.setSelection(0);

            if (categoryAdapter != null && categoryAdapter.getCount() > 0)
                spinnerCategory.setSelection(0);

            seekBarDistance.setProgress(0);

            // Apply
            adapter.clearList();
            isLast = false;
            offset = 0;
            fetchData(false, false);
        } else if (id == R.id.btnSearch) {
            // Search collapses the panel, empties the list and refetches from offset 0 with
            // whatever the controls hold now.
            toggleFilterOptions();
            adapter.clearList();
            isLast = false;
            offset = 0;
            fetchData(false, false);
        } else if (id == R.id.llFilterOptions) {
            toggleFilterOptions();
        } else if (id == R.id.llFilters) {

        } else if (id == R.id.tvFromDate) {
            // Turns the picked day into a date at midnight; calendar.clear() removes the current
            // time fields first, and DatePicker's month is zero-based like Calendar.MONTH, so
            // picking 15 March arrives as monthOfYear 2 and is stored unchanged.
            DatePickerDialog.OnDateSetListener fromDateListener = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.clear();
                    calendar.set(Calendar.YEAR, year);
                    calendar.set(Calendar.MONTH, monthOfYear);
                    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    tvFromDate.setText(DateUtils.getDisplayShortDate(calendar.getTime()));
                }
            };

            // The picker opens on the date already in the field, or on today when the field is
            // empty or does not parse.
            Date fdate;
            fdate = DateUtils.getDateFromDisplayShortDate(tvFromDate.getText().toString());
            if (fdate == null)
                fdate = new Date();

            Date toDate = DateUtils.getDateFromDisplayShortDate(tvToDate.getText().toString());

            // The current to-date, or -1 when none is set, goes into the third argument; the
            // to-date picker below passes the from-date in the second argument instead, so each
            // picker receives the opposite end of the range.
            MyDatePickerDialog dpd = new MyDatePickerDialog(getContext(), -1, toDate != null ? toDate.getTime() : -1, fdate.getTime(), fromDateListener);
            dpd.show();
        } else if (id == R.id.tvToDate) {
            DatePickerDialog.OnDateSetListener dateTimePicker = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.clear();
                    calendar.set(Calendar.YEAR, year);
                    calendar.set(Calendar.MONTH, monthOfYear);
                    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    tvToDate.setText(DateUtils.getDisplayShortDate(calendar.getTime()));
                }
            };


            Date fdate;

            // The picker opens on the date already in the to-date field, or on today when it is
            // empty or does not parse.
            fdate = DateUtils.getDateFromDisplayShortDate(tvToDate.getText().toString());
            if (fdate == null) {
                fdate = new Date();
            }

            Date fromDate = DateUtils.getDateFromDisplayShortDate(tvFromDate.getText().toString());

            // The current from-date, or -1 when none is set, is passed in the second argument,
            // mirroring the from-date picker above.
            MyDatePickerDialog dpd = new MyDatePickerDialog(getContext(), fromDate != null ? fromDate.getTime() : -1, -1, fdate.getTime(), dateTimePicker);
            dpd.show();
        } else if (id == R.id.rlNotifications) {

            // The notification screen is pushed only when isNeedToAskForLogin returns false and
            // the host is a MainActivity; otherwise the tap does nothing further here.
            if (!mActivity.isNeedToAskForLogin())
                if (mActivity instanceof MainActivity)
                    ((MainActivity) mActivity).getFragmentUtils().pushFragment(new NotificationFragment(), true, true);
        } else if (id == R.id.ivSearch) {
            toggleSearch();

        }
    }

    /**
     * Watches the activity's search box and restarts the list from offset 0 whenever the text
     * qualifies as a new search.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(final Editable editable) {
            // A fetch runs when the text has more than 2 characters, or when the box has just been
            // emptied after an earlier search; for example typing "con" fetches, "co" does not,
            // and deleting back to "" after searching "con" reloads the unfiltered list. Every
            // qualifying keystroke starts its own request.
            if (!isDetached() && (editable.length() > 2 || (
                    !StringUtils.isEmpty(lastSearch) && editable.length() == 0)
            )) {
                adapter.clearList();
                isLast = false;
                offset = 0;
                lastSearch = editable.toString();
                // isSearch is true, so onSuccess clears the list again before adding the rows,
                // which drops anything another request added in the meantime.
                fetchData(false, true);
            }
        }
    };

    /**
     * When offline, the refresh spinner is stopped at once and nothing is fetched; otherwise
     * offset returns to 0 and the current rows stay until a non-empty response replaces them.
     * isLast is left as it was.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (!InternetUtils.isNetworkConnected(getContext())) {
                swipeRefreshLayout.setRefreshing(false);
                return;
            }
            offset = 0;
            fetchData(true, false);
        }
    };


    /**
     * Runs only while no city names are loaded and checkAndShowAlert returns true; later calls do
     * nothing once the list is filled. An empty array leaves cityList unset, so a later call asks
     * again, and onError leaves the spinner without an adapter.
     */
    private void fetchCityList() {

        if ((cityList == null || cityList.size() == 0) && InternetUtils.checkAndShowAlert(getContext(), false)) {
            new CallWebServiceTask(getContext(), "setting/get_city", null, new OnResponseListener() {
                @Override
                public void onSuccess(String jsonData) {
                    try {
                        JSONArray jaData = new JSONArray(jsonData);
                        if (jaData != null && jaData.length() > 0) {
                            cityList = new ArrayList<>();
                            cityRecord = new ArrayList<>();
                            // fetchData compares the selected item against this literal to detect
                            // "no city chosen", so the two strings must stay identical.
                            cityList.add("Select City");
                            City city;
                            JSONObject jo;
                            for (int i = 0; i < jaData.length(); i++) {
                                jo = jaData.getJSONObject(i);
                                city = ApiConstants.parseCity(jo);
                                cityList.add(city.getName());
                                cityRecord.add(city);
                            }

                            // The adapter wraps cityList itself, so the placeholder sits at
                            // spinner position 0.
                            cityAdapter = new ArrayAdapter<String>(getActivity(),
                                    R.layout.custom_spinner, cityList);
                            cityAdapter
                                    .setDropDownViewResource(R.layout.custom_dropdown_spinner);
                            spinnerCity.setAdapter(cityAdapter);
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
     * Loads categories for the spinner once, sending "type" = "2"; the response is an object whose
     * "categories" array holds the entries. Unlike the city load, an adapter is set even when that
     * array is empty.
     */
    private void fetchCategoryList() {
        if ((catList == null || catList.size() == 0) && InternetUtils.checkAndShowAlert(getContext(), false)) {
            List<Request> requests = new ArrayList<>();
            requests.add(new Request("type", "2", Request.TYPE.TEXT));
            new CallWebServiceTask(getContext(), "category/get_categories", requests, new OnResponseListener() {
                @Override
                public void onSuccess(String jsonData) {
                    try {

                        JSONArray jaData = new JSONObject(jsonData).getJSONArray("categories");
                        if (jaData != null && jaData.length() > 0) {

                            catList = new ArrayList<>();
                            catRecord = new ArrayList<>();
                            // The placeholder is compared literally in fetchData, so changing this
                            // text means changing that check too.
                            catList.add("Select Category");

                            // parseCategories replaces the empty list created just above; a null
                            // result leaves only the placeholder in catList.
                            catRecord = ApiConstants.parseCategories(jaData);
                            if (catRecord != null)
                                for (int i = 0; i < catRecord.size(); i++)
                                    catList.add(catRecord.get(i).getName());


                        }
                        // catList is still null when the first response had no categories, in
                        // which case the spinner gets an adapter over an empty list.
                        categoryAdapter = new ArrayAdapter<String>(getActivity(),
                                R.layout.custom_spinner, catList != null ? catList : new ArrayList<String>());
                        categoryAdapter
                                .setDropDownViewResource(R.layout.custom_dropdown_spinner);
                        spinnerCategory.setAdapter(categoryAdapter);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                }
            }).execute();
        }
    }

    /**
     * Flips the open state stored in ivSearch's selection: opening hides the title, shows the box
     * and requests focus with the keyboard; closing hides the keyboard, clears the text and
     * restores the title.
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
            // Clearing the text fires the watcher, so if a search had been run the unfiltered list
            // is reloaded as the box closes.
            if (edtSearch.length() > 0)
                edtSearch.setText("");
            ((MainActivity) mActivity).setTitleVisibility(View.VISIBLE);
            edtSearch.setVisibility(View.GONE);
        }
    }

    /**
     * Collapses the filter panel when it is visible and expands it otherwise, each over 1000 ms by
     * animating scaleY; the dim background is present only while the panel is fully open.
     */
    public void toggleFilterOptions() {
        if (llFilterOptions.getVisibility() == View.VISIBLE) {
            // Collapsing shrinks from full height to zero, and the listener sets the panel GONE
            // when the animation ends or is cancelled, so the panel never stays visible at zero
            // scale.
            ObjectAnimator animator = ObjectAnimator.ofFloat(llFilterOptions, "scaleY", 1, 0);
            animator.setDuration(1000);
            animator.setInterpolator(new LinearOutSlowInInterpolator());

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    // Clear the dimmed background while the panel collapses
                    llFilterOptions.setBackgroundColor(0);
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    llFilterOptions.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    llFilterOptions.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            animatorSet.play(animator);
            animatorSet.start();

        } else {
            // The pivot at the top-left edge makes the panel grow downward from its top; scaleY is
            // set to 0 before the animation starts so it does not flash at full size.
            llFilterOptions.setPivotX(0);
            llFilterOptions.setPivotY(0);
            llFilterOptions.setScaleY(0);

            ObjectAnimator animator = ObjectAnimator.ofFloat(llFilterOptions, "scaleY", 0, 1);
            animator.setDuration(1000);
            // The bounce interpolator makes the expanding panel overshoot and settle at full
            // height.
            animator.setInterpolator(new BounceInterpolator());

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    // Show the panel with a transparent background during the animation
                    llFilterOptions.setVisibility(View.VISIBLE);
                    llFilterOptions.setBackgroundColor(0);
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // The dim background is applied only once expansion has finished or been
                    // cancelled, so the list is not darkened while the panel is still growing.
                    llFilterOptions.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.black_trans));
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    llFilterOptions.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.black_trans));
                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            animatorSet.play(animator);
            animatorSet.start();
        }
    }


    //region fetch Data
    private void fetchData(final boolean isRefresh, final boolean isSearch) {
        if (!isDetached() && InternetUtils.isNetworkConnected(getContext())) {
            // The last known location may be null, in which case both coordinates are sent as "0".
            Location mLastLoc = SmartLocation.with(mActivity).location().getLastLocation();

            List<Request> requests = new ArrayList<>();
            if (isRefresh) {
                // Load-more stays off while a refresh is in flight and is enabled again from the
                // response handlers.
                adapter.setEnableLoadMore(false);
                adId = "";
                requests.add(new Request("Offset", "0", Request.TYPE.TEXT));
                requests.add(new Request("Limit", "15", Request.TYPE.TEXT));
            } else {
                if (offset == 0) {
                    adId = "";
                } else {
                    adId = "";
                    // Collects the bus id of every Event row whose list type is "ads", in list
                    // order, joined by commas; for example ad rows with bus ids 12 and 40 give
                    // "12,40".
                    for (int i = 0; i < adapter.getItemList().size(); i++) {
                        if (adapter.getItemList().get(i) instanceof Event) {
                            Event event = (Event) adapter.getItemList().get(i);
                            if (event.getList_type() != null && event.getList_type().equals("ads")) {
                                if (adId != null && !adId.equals("")) {
                                    adId = adId + "," + event.getBus_id();
                                } else {
                                    adId = "" + event.getBus_id();
                                }
                            }
                        }
                    }
                }

                // The progress footer shows while a page is loading; updateAdapter replaces it
                // when the response arrives.
                adapter.updateFooter(LoadMoreFData.ViewType.PROGRESS, null);
                requests.add(new Request("Offset", offset + "", Request.TYPE.TEXT));
                requests.add(new Request("Limit", "15", Request.TYPE.TEXT));
            }
            // ads_id is always sent, empty for refreshes and for the first page.
            requests.add(new Request("ads_id", adId, Request.TYPE.TEXT));
            requests.add(new Request("deLatitude", mLastLoc != null ? "" + mLastLoc.getLatitude() : "0", Request.TYPE.TEXT));
            requests.add(new Request("deLongitude", mLastLoc != null ? "" + mLastLoc.getLongitude() : "0", Request.TYPE.TEXT));
            requests.add(new Request("user_id", "" + loginUser.getUserId(), Request.TYPE.TEXT));
            requests.add(new Request("DistanceType", "" + loginUser.getDistanceType(), Request.TYPE.TEXT));
            // Radius is the seek bar's progress, 0 to 100, in the unit given by DistanceType.
            requests.add(new Request("iRadius", "" + seekBarDistance.getProgress(), Request.TYPE.TEXT));
            requests.add(new Request("event_type", "live", Request.TYPE.TEXT));
            //region filters
            Date dat = DateUtils.getDateFromDisplayShortDate(tvFromDate.getText().toString());
            if (dat != null)
                requests.add(new Request("start_time", "" + DateUtils.getServerDate(dat), Request.TYPE.TEXT));

            dat = DateUtils.getDateFromDisplayShortDate(tvToDate.getText().toString());
            if (dat != null)
                requests.add(new Request("end_time", "" + DateUtils.getServerDate(dat), Request.TYPE.TEXT));

            // searchKey is always present, sent empty when the box is missing or blank.
            if (edtSearch != null && edtSearch.getText() != null && !StringUtils.isEmpty(edtSearch.getText().toString()))
                requests.add(new Request("searchKey", "" + edtSearch.getText().toString(), Request.TYPE.TEXT));
            else
                requests.add(new Request("searchKey", "", Request.TYPE.TEXT));

            // The city id is found by matching the selected text against the parsed names, taking
            // the first match; if the placeholder is selected, nothing matches or the records are
            // not loaded, no cityID is sent.
            if (spinnerCity != null && spinnerCity.getSelectedItem() != null && !spinnerCity.getSelectedItem().toString().equals("Select City")) {
                long cityId = -1;
                if (cityRecord != null && cityRecord.size() > 0) {
                    for (int i = 0; i < cityRecord.size(); i++) {
                        if (cityRecord.get(i).getName().toString().equals(spinnerCity.getSelectedItem().toString())) {
                            cityId = cityRecord.get(i).getId();
                            break;
                        }
                    }
                    if (cityId != -1)
                        requests.add(new Request("cityID", cityId + "", Request.TYPE.TEXT));
                }
            }

            // Category id lookup works like the city one, using the first matching name, and sends
            // no category_id when none is resolved.
            if (spinnerCategory != null && spinnerCategory.getSelectedItem() != null && !spinnerCategory.getSelectedItem().toString().equals("Select Category")) {
                long catid = -1;
                if (catRecord != null && catRecord.size() > 0) {
                    for (int i = 0; i < catRecord.size(); i++) {
                        if (catRecord.get(i).getName().toString().equals(spinnerCategory.getSelectedItem().toString())) {
                            catid = catRecord.get(i).getId();
                            break;
                        }
                    }
                    if (catid != -1)
                        requests.add(new Request("category_id", catid + "", Request.TYPE.TEXT));
                }
            }

            //endregion

            String method = "event/lists ";

            LogM.e("Api Called: " + (edtSearch != null ? edtSearch.getText().toString() : "Null"));


            // The response must be a JSON array of events; a realm transaction is opened before
            // parsing and committed in finally if it is still open, including when parsing throws.
            new CallWebServiceTask(getContext(), method, requests, new OnResponseListener() {
                @Override
                public void onSuccess(String jsonData) {
                    List<RealmObject> list = null;
                    try {
                        JSONArray jaRecords = new JSONArray(jsonData);
                        realm.beginTransaction();
                        // A non-empty page advances offset by 15 whatever its size, so after a
                        // first page of 15 rows the next request sends Offset 15.
                        if (jaRecords != null && jaRecords.length() > 0) {
                            list = ApiConstants.parseEvents(realm, jaRecords);
                            isLast = false;
                            offset = offset + 15;
                            adapter.setEnableLoadMore(true);
                            swipeRefreshLayout.setRefreshing(false);
                        } else {
                            adapter.setEnableLoadMore(false);
                            swipeRefreshLayout.setRefreshing(false);
                            isLast = true;
                        }
                        // A refresh clears the old rows only when new rows arrived, so an empty
                        // refresh keeps the current list on screen.
                        if (isRefresh && list != null && list.size() > 0) {
                            adapter.clearList();
                        }

                        // clear list if search key exist
                        if (isSearch) {
                            adapter.clearList();
                        }

                        // Fewer than 15 rows marks the end of the data; for example a page of 9
                        // rows sets isLast, and updateAdapter then turns load-more off.
                        if (list == null || list.size() < 15) {
                            adapter.setEnableLoadMore(false);
                            swipeRefreshLayout.setRefreshing(false);
                            isLast = true;
                        }
                        // updateAdapter(null) after an empty page still rebuilds the footer,
                        // showing the empty message if the list has no rows.
                        updateAdapter(list);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any parse failure is routed to this same listener's onError with code
                        // 400.
                        onError(400, "data not valid");
                    } finally {
                        if (realm != null && !realm.isClosed() && realm.isInTransaction())
                            realm.commitTransaction();
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    // After a failed refresh, load-more is turned back on and the spinner stops;
                    // the footer is then rebuilt without new rows.
                    if (isRefresh) {
                        adapter.setEnableLoadMore(true);
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    // clear list if search key exist
                    if (isSearch) {
                        adapter.clearList();
                    }
                    updateAdapter(null);
                    // The alert appears only when nothing is shown, and confirming it calls
                    // onBackPressed, which closes the search box if it is open or otherwise leaves
                    // the screen through the base class.
                    if (adapter.getItemCount() <= 0)
                        AlertUtils.showSimpleAlert(getContext(), getStringA(R.string.e_error_title), getStringA(R.string.e_unknown), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                onBackPressed();
                            }
                        });
                }
            }).execute();
        }
    }

    /**
     * Turns load-more on unless isLast, appends any rows, then shows no footer when rows exist or
     * an error footer with a message when the list is empty.
     */
    private void updateAdapter(List<RealmObject> list) {
        adapter.setEnableLoadMore(!isLast);
        if (list != null)
            adapter.addList(list);

        if (adapter.getItemListCount() > 0) {
            adapter.updateFooter(LoadMoreFData.ViewType.NONE, null);
        } else {
            // A dataType equal to DATA_BUSINESS picks the business message, DATA_EVENTS the event
            // message, and any other value the offer message; being offline replaces it with the
            // no-internet text.
            String errorMsg = dataType == BundleKey.DATA_BUSINESS ? getStringA(R.string.no_business_available)
                    : dataType == BundleKey.DATA_EVENTS ? getStringA(R.string.no_event_available)
                    : getStringA(R.string.no_offer_available);
            errorMsg = InternetUtils.isNetworkConnected(getContext()) ? errorMsg : getStringA(R.string.e_no_internet);
            adapter.updateFooter(LoadMoreFData.ViewType.ERROR, errorMsg);
        }
    }
    //endregion

    //region adapter

    private class HomeListAdapter extends LoadMoreRecyclerBaseAdapter<RealmObject> {

        /**
         * Passes the RecyclerView to the base adapter, sets the footer text color and installs the
         * load-more callback that requests the next page.
         */
        public HomeListAdapter(List<RealmObject> itemList) {
            super(itemList, listRecyclerView);

            DisplayMetrics metrics = new DisplayMetrics();
            mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            setFooterTextColor(ContextCompat.getColor(FilteredLiveEventDataFragment.this.getContext(), R.color.textBlack));

            setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    // Offline shows an error footer instead of fetching; once isLast is set, the
                    // footer is simply removed.
                    if (InternetUtils.isNetworkConnected(mActivity)) {
                        if (!isLast)
                            fetchData(false, false);
                        else
                            updateFooter(LoadMoreFData.ViewType.NONE, null);
                    } else {
                        updateFooter(LoadMoreFData.ViewType.ERROR, getStringA(R.string.e_no_internet));
                    }
                }
            });
        }

        @Override
        public int getItemViewType(int position) {
            int type;
            if (position >= 0 && getItemList().size() > 0 && position < getItemCount() - 1 && getItem(position) instanceof Event) {
                Event event = (Event) getItemList().get(position);
                type = "ads".equals(event.getList_type()) ? 1 : 0;
            } else {
                type = super.getItemViewType(position);
            }
            return type;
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
        protected void onBindItemViewHolder(RecyclerView.ViewHolder vh, int position) {
            RealmObject realmObject = getItem(position);
            if (vh instanceof ViewHolder)
                ((ViewHolder) vh).bindData(realmObject);
            else if (vh instanceof ADViewHolder)
                ((ADViewHolder) vh).bindData(realmObject);
        }


        /**
         * Ad card: shows the event's title, optional description, rating and cover image, and a
         * tap opens the business details screen for the event's bus id.
         */
        public class ADViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public TextView tvTitle;
            public TextView tvRating;
            public RoundedImageView rivImage;
            public TextView tvDesc;
            public CardView cvClick;

            public ADViewHolder(ViewGroup view) {
                super(view);
                tvTitle = (TextView) view.findViewById(R.id.my_tv_title);
                tvRating = (TextView) view.findViewById(R.id.my_tv_rating);
                rivImage = (RoundedImageView) view.findViewById(R.id.my_rl_iv_image);
                tvDesc = (TextView) view.findViewById(R.id.my_tv_desc);
                cvClick = (CardView) view.findViewById(R.id.my_fl_main);
                cvClick.setOnClickListener(this);
            }

            public void bindData(RealmObject obj) {
                if (obj instanceof Event) {
                    Event event = (Event) obj;
                    tvTitle.setText(event.getTitle());

                    // The description view is hidden when the text is null or empty, so ad cards
                    // without one shrink to the title and rating.
                    if (event.getDescription() != null && !event.getDescription().equals("")) {
                        tvDesc.setVisibility(View.VISIBLE);
                        tvDesc.setText(event.getDescription());
                    } else {
                        tvDesc.setVisibility(View.GONE);
                    }
                    tvRating.setText("" + event.getAvg_ratting());
                    DisplayImageUtils.displayFillCoverImage(rivImage, event.getCoverImage());
                }
            }

            @Override
            public void onClick(View view) {
                int position = getAdapterPosition();
                // A holder whose row is being removed or not yet laid out has no adapter position,
                // and the click is ignored.
                if (position == RecyclerView.NO_POSITION)
                    return;
                Event object = (Event) HomeListAdapter.this.getItem(position);

                BusinessDetailsFragment businessDetailsFragment = new BusinessDetailsFragment();
                Bundle bundle = new Bundle();
                // The business screen receives the bus id under "id_key", not the event's own id.
                bundle.putLong("id_key", object.getBus_id());
                businessDetailsFragment.setArguments(bundle);
                if (mActivity instanceof MainActivity) {
                    ((MainActivity) mActivity).getFragmentUtils().pushFragment(businessDetailsFragment, true, true);

                }
            }
        }


        /**
         * Event card: shows title, view count, rating, optional category and cover image, and a
         * tap opens the event details screen for the event's id.
         */
        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public TextView tvTitle;
            public TextView tvType;
            public CardView cvMain;
            public TextView tvRating;
            public TextView tvView;
            public RoundedImageView rivImage;

            public ViewHolder(ViewGroup view) {
                super(view);
                tvTitle = (TextView) view.findViewById(R.id.artist_tv_title);
                tvType = (TextView) view.findViewById(R.id.artist_tv_type);
                cvMain = (CardView) view.findViewById(R.id.artist_fl_main);
                tvRating = (TextView) view.findViewById(R.id.artist_tv_rating);
                tvView = (TextView) view.findViewById(R.id.artist_tv_view);
                rivImage = (RoundedImageView) view.findViewById(R.id.artist_rl_iv_image);
                cvMain.setOnClickListener(this);
            }

            public void bindData(RealmObject dataObj) {
                if (dataObj instanceof Event) {
                    Event data = (Event) dataObj;
                    tvTitle.setText(data.getTitle());
                    tvView.setText(String.valueOf(data.getTotal_views()));
                    // A zero rating is shown as "0" rather than "0.0".
                    if (data.getAvg_ratting() == 0.0) {
                        tvRating.setText("0");
                    } else {
                        tvRating.setText(String.valueOf(data.getAvg_ratting()));
                    }
                    // The category label is capitalised and shown only when the name is non-empty;
                    // otherwise the view is hidden.
                    if (((Event) data).getCategory_name() != null && !((Event) data).getCategory_name().equals("")) {
                        tvType.setText(StringUtils.doCapitalFirstLetter(((Event) data).getCategory_name()));
                        tvType.setVisibility(View.VISIBLE);
                    } else {
                        tvType.setVisibility(View.GONE);
                    }
                    DisplayImageUtils.displayPhoto(rivImage, ((Event) data).getCoverImage());
                }
            }

            @Override
            public void onClick(View view) {
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION)
                    return;
                // The item is read from the fragment's adapter field, which is the same
                // HomeListAdapter instance that created this holder.
                RealmObject data = adapter.getItem(position);
                if (data instanceof Event) {
                    Event object = (Event) data;

                    EventDetailsFragment eventDetailsFragment = new EventDetailsFragment();
                    Bundle bundle = new Bundle();
                    bundle.putLong("id_key", object.getId());
                    eventDetailsFragment.setArguments(bundle);
                    ((MainActivity) mActivity).getFragmentUtils().pushFragment(eventDetailsFragment, true, true);

                } else {
                    // Rows that are not Events only show an "In Progress!" alert.
                    AlertUtils.showSimpleAlert(FilteredLiveEventDataFragment.this.getContext(), "In Progress!");
                }
            }
        }
    }

    //endregion

}
