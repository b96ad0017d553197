/*
 * Shows a paged, filterable list of businesses loaded from the "business/lists" service, with
 * entries whose list type is "ads" drawn in a separate card layout. startLoad creates the adapter
 * and requests the first page, then loads the city and category lists that fill two filter
 * spinners. The date fields, the spinners, the distance slider and the toolbar search box are all
 * read from their widgets each time fetchData builds a request. Paging state is shared in offset
 * and isLast and is changed by fetchData's response handler, the swipe-refresh listener, the
 * adapter's load-more listener and the reset, search and text-watcher paths. Each response is
 * parsed into Realm objects inside a transaction that is committed in a finally block, and
 * updateAdapter then sets the footer to none, progress or an error message.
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
import android.util.Log;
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
import com.zenneren.realm.Business;
import com.zenneren.realm.Category;
import com.zenneren.realm.City;
import com.zenneren.recycle.LoadMoreFData;
import com.zenneren.recycle.LoadMoreRecyclerBaseAdapter;
import com.zenneren.recycle.OnLoadMoreListener;
import com.zenneren.recycle.SpacesItemDecoration;
import com.zenneren.tasks.CallSimpleWebServiceTask;
import com.zenneren.tasks.CallWebServiceTask;
import com.zenneren.tasks.OnResponseListener;
import com.zenneren.utils.AlertUtils;
import com.zenneren.utils.DateUtils;
import com.zenneren.utils.DisplayImageUtils;
import com.zenneren.utils.InternetUtils;
import com.zenneren.utils.KeyboardUtils;
import com.zenneren.utils.LogM;
import com.zenneren.utils.StringUtils;
import com.zenneren.widgets.CustomSeekBar;
import com.zenneren.widgets.ListRecyclerView;
import com.zenneren.widgets.MyTextView;
import com.zenneren.widgets.RatingBar;

import io.nlopez.smartlocation.SmartLocation;
import io.realm.RealmObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment behind the "all business" screen. It drives one BusinessListAdapter and one filter
 * panel, and sends every list request through fetchData.
 */
public class FilteredBusinessDataFragment extends BaseFragment {

    private ListRecyclerView listRecyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private BusinessListAdapter adapter;
    private ImageView ivSearch;
    private MyTextView tvFromDate, tvToDate;
    /**
     * Set to true once a response has no rows or fewer than 15. While it is true, the load-more
     * listener shows an empty footer and does not request another page.
     */
    private boolean isLast;
    /**
     * offset is the row offset sent as "Offset", and it grows by 15 after each non-empty page.
     * categoryId holds the bundle's category (-1 when there is none); fetchData sends it once and
     * then sets it back to -1.
     */
    private int offset, categoryId;
    /**
     * Comma-separated bus_id values of the "ads" rows already in the list, sent as ads_id. It is
     * empty on the first page and on a refresh.
     */
    private String adId;
    private LinearLayout llFilterOptions;



    private EditText edtSearch;
    /**
     * Text of the last search that the watcher acted on. Because it is non-empty, clearing the box
     * afterwards still starts a fresh, unfiltered load.
     */
    private String lastSearch;

    private MyTextView tvDistanceTypeStart, tvDistanceTypeEnd;
    private CustomSeekBar customSeekBarDistance;

    /**
     * City objects in server order. Each name also appears in cityList one index later, after the
     * "Select City" placeholder.
     */
    private List<City> cityRecord;
    private List<String> cityList;
    private ArrayAdapter<String> cityAdapter;
    private AppCompatSpinner citySpinner;

    /**
     * Category objects from the service. catList holds the same names shifted by one, after the
     * "Select Category" placeholder.
     */
    private List<Category> catRecord;
    private List<String> catList;
    private ArrayAdapter<String> categoryAdapter;
    private AppCompatSpinner categorySpinner;
    /**
     * Copy of the incoming category id kept for preselecting the category spinner. It is needed
     * because fetchData resets categoryId to -1 on the first request, which can run before the
     * categories arrive.
     */
    private int tempCatId;
    private TextView tvNotifications;

    /**
     * Reuses the home screen layout; initObjects then shows the city and category spinner rows
     * that this screen needs.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    /**
     * Rebuilds the toolbar for this screen: title, filter, search and notification icons. It also
     * attaches the text watcher to the search field, which is owned by the activity.
     */
    @Override
    protected void updateToolbar() {
        super.updateToolbar();
        if (mActivity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) mActivity;
            mainActivity.updateTitle(getStringA(R.string.all_business));

            LinearLayout linearLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.menu_filtered_data, null, false);
            linearLayout.findViewById(R.id.ivFilter).setOnClickListener(this);
            linearLayout.findViewById(R.id.rlNotifications).setOnClickListener(this);

            ivSearch = (ImageView) linearLayout.findViewById(R.id.ivSearch);
            ivSearch.setOnClickListener(this);

            edtSearch = mainActivity.getEdtSearch();
            // The watcher is removed before it is added, so repeated toolbar updates leave it
            // registered once. Otherwise each keystroke would start several identical fetches.
            edtSearch.removeTextChangedListener(textWatcher);
            edtSearch.addTextChangedListener(textWatcher);

            tvNotifications = (TextView) linearLayout.findViewById(R.id.tvNotifications);
            // The notification badge is hidden at a count of zero, and the count text is shortened
            // through StringUtils.shortCount.
            tvNotifications.setVisibility(loginUser.getNotificationCount() > 0 ? View.VISIBLE : View.GONE);
            tvNotifications.setText(StringUtils.shortCount(loginUser.getNotificationCount()));
            mainActivity.updateToolbarOptions(linearLayout);
        }
    }

    /*To handle the data come from the intent*/
    @Override
    public void loadBundleExtras(Bundle bundle) {
        super.loadBundleExtras(bundle);
        // Gives -1 when the caller passed no category; fetchData treats -1 as no category filter.
        categoryId = bundle.getInt("category_id", -1);
        tempCatId = categoryId;
    }

    @Override
    public void onDestroyPop() {
        // The search field belongs to the activity and outlives this fragment. Removing the
        // watcher stops later typing from starting fetches here, and clearing lastSearch keeps an
        // empty field from counting as a cleared search.
        super.onDestroyPop();
        lastSearch = null;
        if (edtSearch != null && textWatcher != null) {
            edtSearch.removeTextChangedListener(textWatcher);
        }
    }

    @Override
    protected void initObjects() {
        {
            llFilterOptions = (LinearLayout) findViewById(R.id.llFilterOptions);
            // The panel starts GONE, and toggleFilterOptions decides whether to expand or collapse
            // by checking this visibility.
            llFilterOptions.setVisibility(View.GONE);
            // Tapping the open panel's own area runs the collapse branch in onClick.
            llFilterOptions.setOnClickListener(this);
            findViewById(R.id.llFilters).setOnClickListener(this);
            findViewById(R.id.btnReset).setOnClickListener(this);
            findViewById(R.id.btnSearch).setOnClickListener(this);

            findViewById(R.id.llSpinner).setVisibility(View.VISIBLE);
            findViewById(R.id.llCategorySpinner).setVisibility(View.VISIBLE);

            findViewById(R.id.fragment_home_bg).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.article_white_bg));
            tvFromDate = (MyTextView) findViewById(R.id.tvFromDate);
            tvFromDate.setOnClickListener(this);
            // Both date fields are hidden, but fetchData still parses their text and sends a date
            // only when the parse gives a date.
            tvFromDate.setVisibility(View.GONE);
            tvToDate = (MyTextView) findViewById(R.id.tvToDate);
            tvToDate.setOnClickListener(this);
            tvToDate.setVisibility(View.GONE);

            tvDistanceTypeStart = (MyTextView) findViewById(R.id.tvDistanceTypeStart);
            tvDistanceTypeEnd = (MyTextView) findViewById(R.id.tvDistanceTypeEnd);
            customSeekBarDistance = (CustomSeekBar) findViewById(R.id.customSeekBarDistance);

            swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
            // Only the primary colour is used for the refresh spinner; onRefreshListener decides
            // whether a refresh request is made.
            swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.colorPrimary));
            swipeRefreshLayout.setOnRefreshListener(onRefreshListener);

            listRecyclerView = (ListRecyclerView) findViewById(android.R.id.list);
            listRecyclerView.setHasFixedSize(true);
            listRecyclerView.setItemAnimator(new DefaultItemAnimator());

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            listRecyclerView.setLayoutManager(linearLayoutManager);
            // Adds a 10dp gap around each card through SpacesItemDecoration.
            listRecyclerView.addItemDecoration(new SpacesItemDecoration(getResources().getDimensionPixelOffset(R.dimen.dp_10)));

            citySpinner = (AppCompatSpinner) findViewById(R.id.spinner_city);
            categorySpinner = (AppCompatSpinner) findViewById(R.id.spinner_category);
        }
    }

    /**
     * Order matters here. The adapter must exist before fetchData runs, because fetchData writes
     * the progress footer into it. The two spinner lists load in parallel with the first page.
     */
    @Override
    protected void startLoad() {
        tvDistanceTypeStart.setText(loginUser.getDistanceType());
        tvDistanceTypeEnd.setText(loginUser.getDistanceType());

        int dp30 = getResources().getDimensionPixelOffset(R.dimen.dp_30);
        customSeekBarDistance.setLeftPadding(dp30);
        customSeekBarDistance.setRightPadding(dp30);
        customSeekBarDistance.setPostfix(loginUser.getDistanceType());
        // The slider runs from 0 to 100 in the user's distance unit and starts at 0. Its progress
        // is sent as iRadius, and the reset button returns it to 0.
        customSeekBarDistance.setMax(100);
        customSeekBarDistance.setProgress(0);

        adapter = new BusinessListAdapter(new ArrayList<RealmObject>());
        listRecyclerView.setAdapter(adapter);

        // First page: not a refresh and not a search, so the footer shows progress and the offset
        // is 0.
        fetchData(false, false);
        fetchCityList();
        fetchCategoryList();
    }

    /**
     * Starts a new search from the toolbar field. It uses afterTextChanged only; the other two
     * callbacks do nothing.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        public void afterTextChanged(Editable s) {

            if (!isDetached()) {

                // A fetch runs when the text is longer than 2 characters, or when it becomes empty
                // after an earlier search. For example, typing "c", "ca" and "caf" fetches only at
                // "caf"; deleting back to "ca" does nothing; clearing the box then fetches with an
                // empty searchKey because lastSearch was "caf". Every qualifying edit starts its
                // own request.
                if (s.length() > 2 || (!StringUtils.isEmpty(lastSearch) && s.length() == 0)) {
                    // The list and paging state are reset before the request, so the search
                    // results start at offset 0.
                    adapter.clearList();
                    isLast = false;
                    offset = 0;
                    lastSearch = s.toString();
                    Log.i("TAG", lastSearch + " ");
                    fetchData(false, true);
                }
            }

        }
    };

    /**
     * If the search box is open, back only closes it and the event is consumed. Otherwise the base
     * fragment decides.
     */
    @Override
    public boolean onBackPressed() {
        //hide soft
        KeyboardUtils.hideKeyboard(mActivity);
        boolean isProcess = false;
        if (ivSearch.isSelected()) {
            toggleSearch();
            isProcess = true;
        } else {
            isProcess = super.onBackPressed();
        }

        return isProcess;
    }

    /**
     * Handles all the click listeners registered in updateToolbar and initObjects, branching on
     * the view id.
     */
    @Override
    public void onClick(final View v) {
        int id = v.getId();
        if (id == R.id.ivFilter) {
            //hide soft
            KeyboardUtils.hideKeyboard(mActivity);
            //toggle options
            toggleFilterOptions();
        } else if (id == R.id.btnReset) {
            // Reset clears the dates, puts both spinners back on their placeholders and sets the
            // radius to 0. It then reloads page 0 with no filters.
            tvFromDate.setText("");
            tvToDate.setText("");
            // Index 0 is the "Select City" placeholder, which fetchData reads as no city filter.
            // The adapter check skips this when the city list has not loaded.
            if (cityAdapter != null && cityAdapter.getCount() > 0) citySpinner.setSelection(0);
            if (categoryAdapter != null && categoryAdapter.getCount() > 0) categorySpinner.setSelection(0);

            customSeekBarDistance.setProgress(0);
            adapter.clearList();
            isLast = false;
            offset = 0;

            fetchData(false, false);
        } else if (id == R.id.btnSearch) {
            toggleFilterOptions();
            adapter.clearList();
            isLast = false;
            offset = 0;
            fetchData(false, false);
        } else if (id == R.id.llFilterOptions) {
            toggleFilterOptions();
        } else if (id == R.id.llFilters) {
        } else if (id == R.id.tvFromDate) {
            // The picker opens on the current from-date, or on today when the field does not
            // parse. The to-date goes in the third argument, or -1 when there is none; the to-date
            // branch below swaps the second and third arguments.
            Date fromDate = DateUtils.getDateFromDisplayShortDate(tvFromDate.getText().toString());
            if (fromDate == null) {
                fromDate = new Date();
            }
            Date toDateM = DateUtils.getDateFromDisplayShortDate(tvToDate.getText().toString());
            new MyDatePickerDialog(getContext(), -1, toDateM != null ? toDateM.getTime() : -1, fromDate.getTime(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Calendar calendar = Calendar.getInstance();
                    // clear() removes the current time fields, so the stored date is midnight of
                    // the chosen day before it is formatted for display.
                    calendar.clear();
                    calendar.set(Calendar.YEAR, year);
                    calendar.set(Calendar.MONTH, monthOfYear);
                    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    tvFromDate.setText(DateUtils.getDisplayShortDate(calendar.getTime()));
                }
            }).show();
        } else if (id == R.id.tvToDate) {
            // The mirror of the from-date branch. It opens on the current to-date or today, and
            // passes the parsed from-date in the second argument instead of the third.
            Date toDate = DateUtils.getDateFromDisplayShortDate(tvToDate.getText().toString());
            if (toDate == null) {
                toDate = new Date();
            }
            Date fromDateM = DateUtils.getDateFromDisplayShortDate(tvFromDate.getText().toString());
            new MyDatePickerDialog(getContext(), fromDateM != null ? fromDateM.getTime() : -1, -1, toDate.getTime(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.clear();
                    calendar.set(Calendar.YEAR, year);
                    calendar.set(Calendar.MONTH, monthOfYear);
                    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    tvToDate.setText(DateUtils.getDisplayShortDate(calendar.getTime()));
                }
            }).show();
        } else if (id == R.id.rlNotifications) {
            // The notifications screen is pushed only when isNeedToAskForLogin returns false and
            // the host is MainActivity.
            if (!mActivity.isNeedToAskForLogin()) {
                if (mActivity instanceof MainActivity)
                    ((MainActivity) mActivity).getFragmentUtils().pushFragment(new NotificationFragment(), true, true);
            }
        } else if (id == R.id.ivSearch) {
            toggleSearch();
        }
    }

    /**
     * Requests the city list only while cityList is null or empty, so after one successful load
     * later calls do nothing. A failed or empty response leaves the spinner without an adapter,
     * and fetchData then skips the city filter.
     */
    private void fetchCityList() {
        if ((cityList == null || cityList.size() == 0) && InternetUtils.checkAndShowAlert(getContext(), false)) {
            new CallWebServiceTask(getContext(), "setting/get_city", null, new OnResponseListener() {

                @Override
                public void onSuccess(String data) {
                    try {
                        JSONArray jaData = new JSONArray(data);
                        if (jaData != null && jaData.length() > 0) {
                            cityList = new ArrayList<>();
                            cityRecord = new ArrayList<>();
                            // The placeholder sits at index 0, so real names start at index 1.
                            // fetchData looks cities up by name rather than by index.
                            cityList.add("Select City");

                            for (int i = 0; i < jaData.length(); i++) {
                                JSONObject jsonObject = jaData.getJSONObject(i);
                                City city = ApiConstants.parseCity(jsonObject);
                                cityList.add(city.getName());
                                cityRecord.add(city);
                            }

                            // A new adapter replaces any earlier one; custom_spinner is used for
                            // the closed spinner and custom_dropdown_spinner for its list.
                            cityAdapter = new ArrayAdapter<String>(getActivity(), R.layout.custom_spinner, cityList);
                            cityAdapter.setDropDownViewResource(R.layout.custom_dropdown_spinner);
                            citySpinner.setAdapter(cityAdapter);
                        }
                    } catch (Exception ae) {
                        ae.printStackTrace();
                    }
                }

                @Override
                public void onError(int errorCode, String message) {

                }
            }).execute();
        }
    }

    /**
     * Requests categories with type 1 only while catList is empty. It also finds where the
     * incoming category sits so the spinner can start on it.
     */
    private void fetchCategoryList() {
        if ((catList == null || catList.size() == 0) && InternetUtils.checkAndShowAlert(getContext(), false)) {
            List<Request> requests = new ArrayList<>();
            requests.add(new Request("type", "" + 1, Request.TYPE.TEXT));

            new CallWebServiceTask(getContext(), "category/get_categories", requests, new OnResponseListener() {

                @Override
                public void onSuccess(String data) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        JSONArray jaData = jsonObject.getJSONArray("categories");

                        // pos is the index in catRecord whose id equals tempCatId, or -1. If
                        // several match, the last one wins.
                        int pos = -1;
                        if (jaData != null && jaData.length() > 0) {
                            catList = new ArrayList<>();
                            catRecord = new ArrayList<>();
                            catList.add("Select Category");

                            // Replaces the empty list created just above with the parsed
                            // categories. The loop then copies their names after the placeholder.
                            catRecord = ApiConstants.parseCategories(jaData);
                            if (catRecord != null) {
                                for (int i = 0; i < catRecord.size(); i++) {
                                    if (catRecord.get(i).getId() == tempCatId) {
                                        pos = i;
                                    }
                                    catList.add(catRecord.get(i).getName());

                                }
                            }
                        }
                        if (catList != null) {
                            categoryAdapter = new ArrayAdapter<String>(getActivity(), R.layout.custom_spinner, catList);
                            categoryAdapter.setDropDownViewResource(R.layout.custom_dropdown_spinner);
                            categorySpinner.setAdapter(categoryAdapter);
                        }
                        if (pos != -1) {
                            // Adds 1 to skip the placeholder. For example, tempCatId 7 found at
                            // catRecord[2] selects spinner row 3. Later fetches then send that
                            // category through the spinner.
                            categorySpinner.setSelection(pos + 1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception ae) {
                        ae.printStackTrace();
                    }
                }

                @Override
                public void onError(int errorCode, String message) {

                }
            }).execute();
        }
    }

    /**
     * The search icon's selected state marks the search box as open, and onBackPressed reads it.
     * Closing empties a non-empty box, which lets the watcher reload without a search term.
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
            // Setting the text to "" runs afterTextChanged. If a search was active, this reloads
            // the full list.
            if (edtSearch.length() > 0) edtSearch.setText("");
            ((MainActivity) mActivity).setTitleVisibility(View.VISIBLE);
            edtSearch.setVisibility(View.GONE);
        }
    }

    /**
     * Collapses or expands the filter panel with a 1000 ms vertical scale. The current visibility
     * chooses the direction.
     */
    private void toggleFilterOptions() {
        if (llFilterOptions.getVisibility() == View.VISIBLE) {
            // Collapse: the scale goes from 1 to 0 using the top-left pivot set when the panel
            // last expanded. The dim background is removed at the start, and the panel is set GONE
            // when the animation ends or is cancelled.
            ObjectAnimator scaleDown = ObjectAnimator.ofFloat(llFilterOptions, "scaleY", 1.0f, 0.0f);
            scaleDown.setDuration(1000);
            scaleDown.setInterpolator(new LinearOutSlowInInterpolator());

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    llFilterOptions.setBackgroundColor(Color.TRANSPARENT);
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
            animatorSet.play(scaleDown);
            animatorSet.start();

        } else {
            // A pivot of (0,0) makes the panel unroll downward from its top edge.
            llFilterOptions.setPivotX(0);
            llFilterOptions.setPivotY(0);
            // The scale is set to 0 before onAnimationStart makes the panel visible, so no
            // full-size frame appears first.
            llFilterOptions.setScaleY(0.0f);
            ObjectAnimator scaleDown = ObjectAnimator.ofFloat(llFilterOptions, "scaleY", 0.0f, 1.0f);
            scaleDown.setDuration(1000);
            scaleDown.setInterpolator(new BounceInterpolator());

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    llFilterOptions.setVisibility(View.VISIBLE);
                    llFilterOptions.setBackgroundColor(Color.TRANSPARENT);
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // The dim background is added only after the bounce finishes or is cancelled,
                    // so it does not scale with the panel.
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
            animatorSet.play(scaleDown);
            animatorSet.start();
        }
    }

    /**
     * Pull-to-refresh. When offline it stops the spinner and keeps the current rows. Otherwise it
     * sends a refresh for offset 0; the old rows are replaced only if the response has data.
     */
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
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
     * Builds a list request from paging state and the current filter widgets. It does nothing when
     * the fragment is detached or there is no network. isRefresh sends offset 0 without a progress
     * footer; isSearch makes the response replace the list.
     */
    private void fetchData(final boolean isRefresh, final boolean isSearch) {
        if (!isDetached() && InternetUtils.isNetworkConnected(getContext())) {
            final Location mLastLoc = SmartLocation.with(mActivity).location().getLastLocation();
            List<Request> requests = new ArrayList<>();

            if (isRefresh) {
                // Load-more is turned off while a refresh is in flight, so scrolling cannot
                // request a page at the same time.
                adapter.setEnableLoadMore(false);
                adId = "";
                requests.add(new Request("Offset", "" + 0, Request.TYPE.TEXT));
                requests.add(new Request("Limit", "" + 15, Request.TYPE.TEXT));
            } else {
                if (offset == 0) {
                    adId = "";
                } else {
                    // collect ids of already shown ads
                    adId = "";
                    for (int i = 0; i < adapter.getItemList().size(); i++) {
                        if (adapter.getItemList().get(i) instanceof Business) {
                            Business business = (Business) adapter.getItemList().get(i);
                            if (business.getList_type() != null && business.getList_type().equals("ads")) {
                                // The comma is added only after the first id, so the string never
                                // starts with a comma.
                                if (adId != null && !adId.equals("")) {
                                    adId += "," + business.getBus_id();
                                } else {
                                    adId += business.getBus_id();
                                }
                            }
                        }
                    }
                }

                // A progress footer appears for every non-refresh request, including the first
                // page and searches.
                adapter.updateFooter(LoadMoreFData.ViewType.PROGRESS, null);
                requests.add(new Request("Offset", "" + offset, Request.TYPE.TEXT));
                requests.add(new Request("Limit", "" + 15, Request.TYPE.TEXT));
            }
            requests.add(new Request("ads_id", "" + adId, Request.TYPE.TEXT));
            // With no last known location, both coordinates are sent as "0".
            requests.add(new Request("deLatitude", mLastLoc != null ? mLastLoc.getLatitude() + "" : "0", Request.TYPE.TEXT));
            requests.add(new Request("deLongitude", mLastLoc != null ? mLastLoc.getLongitude() + "" : "0", Request.TYPE.TEXT));
            requests.add(new Request("user_id", "" + loginUser.getUserId(), Request.TYPE.TEXT));
            requests.add(new Request("DistanceType", "" + loginUser.getDistanceType(), Request.TYPE.TEXT));
            // The slider's raw progress is sent, which is 0 to 100 in the user's distance unit.
            requests.add(new Request("iRadius", "" + customSeekBarDistance.getProgress(), Request.TYPE.TEXT));

            Date fromDateDate = DateUtils.getDateFromDisplayShortDate(tvFromDate.getText().toString());
            if (fromDateDate != null) {
                requests.add(new Request("start_time", "" + DateUtils.getServerDate(fromDateDate), Request.TYPE.TEXT));
            }

            Date toDateDate = DateUtils.getDateFromDisplayShortDate(tvToDate.getText().toString());
            if (toDateDate != null) {
                requests.add(new Request("end_time", "" + DateUtils.getServerDate(toDateDate), Request.TYPE.TEXT));
            }

            // searchKey is always sent: the field's text when it is non-empty, otherwise an empty
            // value.
            if (edtSearch != null && edtSearch.getText() != null && !StringUtils.isEmpty(edtSearch.getText().toString())) {
                requests.add(new Request("searchKey", "" + edtSearch.getText().toString(), Request.TYPE.TEXT));
            } else {
                requests.add(new Request("searchKey", "", Request.TYPE.TEXT));
            }

            // The city id is found by matching the displayed name against cityRecord. The first
            // city with that name is used, and no cityID is sent if no name matches.
            if (citySpinner != null && citySpinner.getSelectedItem() != null && !citySpinner.getSelectedItem().toString().equals("Select City")) {
                long cityId = -1;
                if (cityRecord != null && cityRecord.size() > 0) {
                    for (int i = 0; i < cityRecord.size(); i++) {
                        if (cityRecord.get(i).getName().equals(citySpinner.getSelectedItem().toString())) {
                            cityId = cityRecord.get(i).getId();
                            break;
                        }
                    }
                    if (cityId != -1) requests.add(new Request("cityID", cityId + "", Request.TYPE.TEXT));
                }
            }

            // The category from the bundle is sent first. If the category spinner also has a
            // selection, a second category_id with the spinner's id follows.
            if (categoryId != -1) {
                requests.add(new Request("category_id", "" + categoryId, Request.TYPE.TEXT));
            }

            if (categorySpinner != null && categorySpinner.getSelectedItem() != null && !categorySpinner.getSelectedItem().toString().equals("Select Category")) {
                long catId = -1;
                if (catRecord != null && catRecord.size() > 0) {
                    for (int i = 0; i < catRecord.size(); i++) {
                        if (catRecord.get(i).getName().equals(categorySpinner.getSelectedItem().toString())) {
                            catId = catRecord.get(i).getId();
                            break;
                        }
                    }
                    if (catId != -1)
                        requests.add(new Request("category_id", catId + "", Request.TYPE.TEXT));
                }
            }
            // After this request the bundle category no longer applies; from then on only the
            // spinner supplies a category.
            categoryId = -1;

            String method = "business/lists";
            LogM.e("Api Called: " + (edtSearch != null ? edtSearch.getText().toString() : "Null"));
            new CallWebServiceTask(getContext(), method, requests, new OnResponseListener() {

                // Parses the page inside a Realm transaction. If parsing throws, onError runs
                // while the transaction is still open, and finally commits it in either case.
                @Override
                public void onSuccess(String data) {
                    try {
                        List<RealmObject> list = null;
                        JSONArray jaRecords = new JSONArray(data);
                        realm.beginTransaction();
                        if (jaRecords != null && jaRecords.length() > 0) {
                            //notify adapter
                            list = ApiConstants.parseBusiness(realm, jaRecords);
                            isLast = false;
                            // The offset grows by the page size, not the row count. For example, a
                            // first page of 15 rows moves the offset to 15 for the next load-more.
                            offset += 15;
                            adapter.setEnableLoadMore(true);
                            swipeRefreshLayout.setRefreshing(false);

                        } else {
                            //send a message to adapter
                            adapter.setEnableLoadMore(false);
                            swipeRefreshLayout.setRefreshing(false);
                            isLast = true;
                        }

                        //clear & add new data
                        if (isRefresh && list != null && list.size() > 0) {
                            adapter.clearList();
                        }

                        if (isSearch) {
                            // A search clears again at response time, so only this response's rows
                            // are shown.
                            adapter.clearList();
                        }
                        // A short page marks the end. For example, 9 rows at offset 0 still moves
                        // the offset to 15, but isLast becomes true and load-more stops.
                        if (list == null || list.size() < 15) {
                            adapter.setEnableLoadMore(false);
                            swipeRefreshLayout.setRefreshing(false);
                            isLast = true;
                        }
                        updateAdapter(list);
                    } catch (Exception e) {
                        e.printStackTrace();
                        onError(HttpsURLConnection.HTTP_BAD_REQUEST, "data not valid");
                    } finally {
                        if (realm != null && !realm.isClosed() && realm.isInTransaction()) {
                            realm.commitTransaction();
                        }
                    }
                }

                // On failure a refresh stops its spinner and a search empties the list.
                // updateAdapter then sets load-more from isLast and picks the footer.
                @Override
                public void onError(int errorCode, String message) {
                    if (isRefresh) {
                        adapter.setEnableLoadMore(true);
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    if (isSearch) {
                        adapter.clearList();
                    }
                    updateAdapter(null);
                    // When no rows remain, an alert is shown. Dismissing it calls onBackPressed,
                    // which closes the search box if it is open and otherwise lets the base
                    // fragment handle back.
                    if (adapter.getItemCount() <= 0) {
                        AlertUtils.showSimpleAlert(getContext(), getStringA(R.string.e_error_title), getStringA(R.string.e_unknown), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onBackPressed();
                            }
                        });
                    }
                }
            }).execute();
        }
    }

    /**
     * Appends the page, then sets the footer. With any rows the footer is empty; otherwise it
     * shows an error text, which is the no-internet message when offline and the no-business
     * message when online.
     */
    private void updateAdapter(List<RealmObject> list) {
        //if last is not true update adapter
        adapter.setEnableLoadMore(!isLast);

        if (list != null) adapter.addList(list);
        if (adapter.getItemListCount() > 0) {
            adapter.updateFooter(LoadMoreFData.ViewType.NONE, null);
        } else {
            String errorMessage = getStringA(R.string.no_business_available);
            if (!InternetUtils.isNetworkConnected(getContext())) {
                errorMessage = getStringA(R.string.e_no_internet);
            }
            adapter.updateFooter(LoadMoreFData.ViewType.ERROR, errorMessage);
        }
    }

    /**
     * Adapter for business and ad cards with a load-more footer. Its load-more callback is the
     * only path that requests later pages.
     */
    private class BusinessListAdapter extends LoadMoreRecyclerBaseAdapter<RealmObject> {

        public BusinessListAdapter(List<RealmObject> items) {
            super(items, listRecyclerView);
            setFooterTextColor(Color.BLACK);
            setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    // When offline it shows the no-internet footer and makes no request. After the
                    // last page it shows an empty footer.
                    if (InternetUtils.isNetworkConnected(mActivity)) {
                        if (!isLast) {
                            fetchData(false, false);
                        } else {
                            updateFooter(LoadMoreFData.ViewType.NONE, null);
                        }
                    } else {
                        updateFooter(LoadMoreFData.ViewType.ERROR, getString(R.string.e_no_internet));
                    }
                }
            });
        }

        @Override
        public int getItemViewType(int position) {
            // 1 for ads, 0 for regular businesses; the last position is the footer
            if (position >= 0 && getItemList().size() > 0 && position < getItemCount() - 1 && (getItem(position) instanceof Business)) {
                Business business = ((Business) getItemList().get(position));
                // A Business row returns 1 when its list type is "ads" and 0 otherwise. That
                // number decides which holder onCreateItemViewHolder builds.
                return business.getList_type().equals("ads") ? 1 : 0;
            }
            return super.getItemViewType(position);
        }

        @Override
        protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            ViewHolder viewHolder;
            ADViewHolder adViewHolder;
            // Type 1 gets the ad card layout; any other type passed here gets the regular business
            // card.
            if (viewType == 1) {
                ViewGroup adView = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ads_list, parent, false);
                adViewHolder = new ADViewHolder(adView);
                return adViewHolder;
            } else {
                ViewGroup v = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_business_list, parent, false);
                viewHolder = new ViewHolder(v);
                return viewHolder;
            }
        }

        @Override
        protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The holder's class decides which bindData runs, so each layout reads only the fields
            // it shows.
            if (holder instanceof ViewHolder) {
                ((ViewHolder) holder).bindData(getItem(position));
            } else if (holder instanceof ADViewHolder) {
                ((ADViewHolder) holder).bindData(getItem(position));
            }
        }

        /**
         * Replaces the row whose getId matches the given business and notifies the position
         * shifted by one when a header exists. If no row matches, the business is appended. Every
         * row is cast to Business.
         */
        public void checkAndAdd(Business business) {
            boolean isFound = false;
            for (int i = 0; i < list.size(); i++) {
                Business item = (Business) list.get(i);
                if (item.getId() == business.getId()) {
                    isFound = true;
                    list.remove(i);
                    list.add(i, business);
                    if (hasHeader()) {
                        notifyItemChanged(i + 1);
                    } else {
                        notifyItemChanged(i);
                    }
                    break;
                }
            }
            if (!isFound) {
                list.add(business);
                notifyItemChanged(getItemCount() - 1);
            }
        }

        /**
         * Regular business card with title, category, view count, reviews, rating and a wishlist
         * toggle. The more icon is always hidden.
         */
        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public TextView tvTitle, tvType, tvRating, tvView;
            public CardView cvMain;
            public ImageView ivWishList, ivMore;
            public RoundedImageView rivImage;
            public RatingBar ratingBar;

            public ViewHolder(ViewGroup view) {
                super(view);
                tvTitle = (TextView) view.findViewById(R.id.my_tv_title);
                tvType = (TextView) view.findViewById(R.id.my_tv_type);
                cvMain = (CardView) view.findViewById(R.id.my_fl_main);

                tvRating = (TextView) view.findViewById(R.id.my_tv_rating);
                tvView = (TextView) view.findViewById(R.id.my_tv_view);
                rivImage = (RoundedImageView) view.findViewById(R.id.my_rl_iv_image);

                ratingBar = (RatingBar) view.findViewById(R.id.my_rating);
                ivWishList = (ImageView) view.findViewById(R.id.my_iv_wishlist);
                ivMore = (ImageView) view.findViewById(R.id.my_iv_more);

                cvMain.setOnClickListener(this);
                ivWishList.setOnClickListener(this);
                ivMore.setVisibility(View.GONE);
            }

            /**
             * Fills the card from a Business and ignores any other object. The review label uses
             * "0 review", "1 review", or "n reviews" for larger counts.
             */
            public void bindData(RealmObject oo) {
                if (oo instanceof Business) {
                    final Business business = (Business) oo;

                    //set title
                    tvTitle.setText(business.getTitle());
                    tvView.setText(String.valueOf(business.getTotalView()));
                    //set rating
                    if (business.getTotal_rate() == 0) {
                        tvRating.setText("0 review");
                    } else if (business.getTotal_rate() == 1) {
                        tvRating.setText("1 review");
                    } else {
                        tvRating.setText(String.valueOf(business.getTotal_rate()+" reviews"));
                    }

                    ratingBar.setScore((float) business.getAvg_ratting());

                    //set wish list
                    ivWishList.setSelected(business.getIsWishList() == 1);
                    if (business.getIsWishList() == 1) {
                        ivWishList.setImageResource(R.drawable.added_to_wishlist);
                    } else {
                        ivWishList.setImageResource(R.drawable.add_to_wishlist_normal);
                    }

                    // The category label is capitalised, and hidden when the name is null or
                    // empty.
                    if (business.getCategory_name() != null && !business.getCategory_name().equals("")) {
                        tvType.setText(StringUtils.doCapitalFirstLetter(business.getCategory_name()));
                        tvType.setVisibility(View.VISIBLE);
                    } else {
                        tvType.setVisibility(View.GONE);
                    }
                    //set image
                    DisplayImageUtils.displayFillCoverImage(rivImage, business.getCoverImage());
                }
            }

            @Override
            public void onClick(View view) {
                // Tapping the card opens BusinessDetailsFragment with the business getId under
                // "id_key". Stale positions (NO_POSITION) are ignored.
                if (view == cvMain) {
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION)
                        return;
                    Business business = (Business) getItem(position);

                    //goto details
                    com.zenneren.fragment.BusinessDetailsFragment mBusinessDetailsFragment = new com.zenneren.fragment.BusinessDetailsFragment();
                    Bundle b = new Bundle();
                    b.putLong("id_key", business.getId());
                    mBusinessDetailsFragment.setArguments(b);
                    if (mActivity instanceof MainActivity) {
                        ((MainActivity) mActivity).getFragmentUtils().pushFragment(mBusinessDetailsFragment, true, true);
                    }
                } else if (view == ivWishList) {
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION)
                        return;
                    final Business business = (Business) getItem(position);
                    // The new state is the opposite of the icon. A selected icon gives 0, meaning
                    // remove; an unselected icon gives 1, meaning add. Only the user and business
                    // ids are sent to the server.
                    final int wishlistStatus = ivWishList.isSelected() ? 0 : 1;

                    // Needs a logged-in user and a network connection. A progress dialog stays up
                    // until either callback dismisses it.
                    if (!mActivity.isNeedToAskForLogin()) {
                        if (InternetUtils.checkAndShowAlert(getContext(), false)) {
                            mActivity.progressUtils.showProgressDialog(getStringA(R.string.pd_wait));

                            List<Request> mRequestParameters = new ArrayList<>();
                            mRequestParameters.add(new Request("user_id", "" + loginUser.getUserId(), Request.TYPE.TEXT));
                            mRequestParameters.add(new Request("relation_id", "" + business.getId(), Request.TYPE.TEXT));

                            new CallSimpleWebServiceTask(getContext(), "business/favourite", mRequestParameters, new OnResponseListener() {
                                @Override
                                public void onSuccess(String data) {
                                    mActivity.progressUtils.dismissProgressDialog();
                                    try {
                                        // Only a successful response changes the icon and the
                                        // stored Business. The Realm write happens inside a
                                        // transaction that is committed in finally.
                                        ivWishList.setSelected(wishlistStatus == 1);
                                        realm.beginTransaction();
                                        business.setIsWishlist(wishlistStatus);

                                        if(wishlistStatus == 1){
                                            ivWishList.setImageResource(R.drawable.added_to_wishlist);
                                        }else {
                                            ivWishList.setImageResource(R.drawable.add_to_wishlist_normal);
                                        }
                                        AlertUtils.showSuccessToast(getContext(), data);

                                    } catch (Exception ae) {
                                        ae.printStackTrace();
                                    } finally {
                                        if (realm != null) realm.commitTransaction();
                                    }
                                }

                                @Override
                                public void onError(int errorCode, String message) {
                                    mActivity.progressUtils.dismissProgressDialog();
                                    // On failure the icon and the stored flag stay unchanged. The
                                    // toast shows the server message, or a generic error when the
                                    // message is empty.
                                    AlertUtils.showErrorToast(getContext(), StringUtils.isEmpty(message) ? getStringA(R.string.e_unknown) : message);
                                }
                            }).execute();
                        }
                    }
                }
            }
        }


        /**
         * Ad card with title, an optional description and the average rating as plain text.
         * Tapping anywhere on it opens the details screen.
         */
        public class ADViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public TextView tvTitle, tvRating, tvDesc;
            public CardView cvClick;
            public RoundedImageView rivImage;

            public ADViewHolder(ViewGroup view) {
                super(view);
                cvClick = (CardView) view.findViewById(R.id.my_fl_main);
                tvTitle = (TextView) view.findViewById(R.id.my_tv_title);
                tvRating = (TextView) view.findViewById(R.id.my_tv_rating);
                rivImage = (RoundedImageView) view.findViewById(R.id.my_rl_iv_image);
                tvDesc = (TextView) view.findViewById(R.id.my_tv_desc);

                cvClick.setOnClickListener(this);

            }

            public void bindData(RealmObject oo) {
                if (oo instanceof Business) {
                    final Business business = (Business) oo;

                    //set title
                    tvTitle.setText(business.getTitle());

                    // The description row is hidden when the text is null or empty, so short ads
                    // take less height.
                    if (business.getDescription() != null && !business.getDescription().equals("")) {
                        tvDesc.setVisibility(View.VISIBLE);
                        tvDesc.setText(business.getDescription());
                    } else {
                        tvDesc.setVisibility(View.GONE);
                    }
                    //set rating
                    tvRating.setText("" + business.getAvg_ratting());

                    DisplayImageUtils.displayFillCoverImage(rivImage, business.getCoverImage());
                }
            }

            @Override
            public void onClick(View view) {
                // Stale positions (NO_POSITION) are ignored. Unlike the regular card, the details
                // screen here is keyed by getBus_id rather than getId.
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION)
                    return;
                Business business = (Business) getItem(position);

                //goto details
                BusinessDetailsFragment mBusinessDetailsFragment = new BusinessDetailsFragment();
                Bundle b = new Bundle();
                b.putLong("id_key", business.getBus_id());
                mBusinessDetailsFragment.setArguments(b);
                if (mActivity instanceof MainActivity) {
                    ((MainActivity) mActivity).getFragmentUtils().pushFragment(mBusinessDetailsFragment, true, true);
                }
            }

        }

    }
}
