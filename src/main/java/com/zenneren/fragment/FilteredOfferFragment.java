/*
 * Shows a paged list of offers and ads from the offer/lists endpoint, with a filter panel (date
 * range, city, category, distance) and a toolbar search box that all feed into one request.
 * fetchData builds that request from the panel, the search text, the last known location and the
 * rows already shown. Its response handler updates the shared paging fields offset and isLast
 * before handing rows to HomeListAdapter. Reset, Search, pull-to-refresh and typing in the search
 * box all rewind offset to zero before calling fetchData, while scrolling to the list end
 * continues from the current offset. The city and category spinners are filled once from their own
 * endpoints, each with a placeholder label at position zero.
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
import com.zenneren.realm.Offer;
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
 * Rows are kept as RealmObject instances written through the fragment's realm, with one
 * transaction opened and committed per page response.
 */
public class FilteredOfferFragment extends BaseFragment {

    /**
     * Server offset for the next page. It is reset to 0 before a fresh load and raised by 15 after
     * each non-empty response, so it goes 0, then 15, then 30 as pages arrive.
     */
    private int offset;
    /**
     * Set once a response returns fewer than 15 rows or none. After that, load-more only clears
     * the footer instead of calling fetchData, until a reset, search or typed query sets it back
     * to false.
     */
    private boolean isLast;

    private SwipeRefreshLayout swipeRefreshLayout;
    private ListRecyclerView listRecyclerView;
    private HomeListAdapter adapter;

    private TextView tvNotifications;
    private ImageView ivSearch;
    private EditText edtSearch;
    /**
     * Text of the last search that triggered a fetch. It lets the watcher reload the unfiltered
     * list when the box is cleared, and it is reset when the fragment is popped.
     */
    private String lastSearch;

    /**
     * Comma-separated bus_id values of the ad rows already in the adapter. It is sent as ads_id,
     * is rebuilt on every fetchData call, and is empty for the first page and for refreshes.
     */
    private String adId;
    /**
     * Comma-separated ids of the non-ad offers already in the adapter, sent as offer_ids. It is
     * rebuilt and emptied under the same rules as adId.
     */
    private String offerIDs;
    private int dataType;

    private LinearLayout llFilterOptions;


    /**
     * Spinner labels: index 0 is the "Select City" placeholder, and index i+1 is the name of
     * cityRecord entry i.
     */
    private List<String> cityList;
    private ArrayAdapter<String> cityAdapter;
    /**
     * Parsed cities in server order. fetchData uses them to turn the selected label back into an
     * id.
     */
    private List<City> cityRecord;
    private AppCompatSpinner citySpinner;

    private AppCompatSpinner categorySpinner;

    private CustomSeekBar customSeekBarDistance;

    /**
     * Category labels: index 0 is the "Select Category" placeholder, and the rest follow catRecord
     * order.
     */
    private List<String> catList;
    private ArrayAdapter<String> categoryAdapter;
    private List<Category> catRecord;
    /**
     * The date fields hold display-format text, and an empty field means no bound. The two
     * distance labels show the user's distance unit on either side of the slider.
     */
    private MyTextView tvFromDate, tvToDate, tvDistanceTypeStart, tvDistanceTypeEnd;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void updateToolbar() {
        super.updateToolbar();

        if (mActivity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) mActivity;
            mainActivity.updateTitle(getStringA(R.string.special_offers));

            // A fresh right-side menu is inflated on every call, so its click listeners and the
            // ivSearch reference are rebound to the newest views each time.
            LinearLayout llRight = (LinearLayout) getActivity().getLayoutInflater().inflate(
                    R.layout.menu_filtered_data, null, false);

            llRight.findViewById(R.id.ivFilter).setOnClickListener(this);
            llRight.findViewById(R.id.rlNotifications).setOnClickListener(this);

            ivSearch = (ImageView) llRight.findViewById(R.id.ivSearch);
            ivSearch.setOnClickListener(this);

            edtSearch = mainActivity.getEdtSearch();
            // Removing the watcher before adding it keeps at most one copy on the activity's
            // shared search box, even when the toolbar is rebuilt repeatedly.
            edtSearch.removeTextChangedListener(textWatcher);
            edtSearch.addTextChangedListener(textWatcher);

            tvNotifications = (MyTextView) llRight.findViewById(R.id.tvNotifications);
            // The badge is hidden when there are no notifications; otherwise it shows the count as
            // formatted by StringUtils.shortCount.
            tvNotifications.setVisibility(loginUser.getNotificationCount() > 0L
                    ? View.VISIBLE : View.GONE);
            tvNotifications.setText(StringUtils.shortCount(loginUser.getNotificationCount()));

            mainActivity.updateToolbarOptions(llRight);
        }
    }


    @Override
    public void loadBundleExtras(Bundle b) {
        super.loadBundleExtras(b);
        // Bundle.getInt returns 0 when the key is absent.
        dataType = b.getInt("data_type_key");
    }

    @Override
    public void onDestroyPop() {
        super.onDestroyPop();
        // The search box belongs to the activity and outlives this fragment. Clearing lastSearch
        // and detaching the watcher stop later typing from starting fetches here after the
        // fragment is popped.
        lastSearch = null;
        if (edtSearch != null && textWatcher != null) edtSearch.removeTextChangedListener(textWatcher);
    }

    @Override
    protected void initObjects() {

        llFilterOptions = (LinearLayout) findViewById(R.id.llFilterOptions);
        // The filter panel starts hidden; toggleFilterOptions animates it open and closed.
        llFilterOptions.setVisibility(View.GONE);

        // A tap on the panel's dim backdrop closes it. llFilters gets a listener that does
        // nothing, so it consumes its own taps.
        llFilterOptions.setOnClickListener(this);
        findViewById(R.id.llFilters).setOnClickListener(this);
        findViewById(R.id.btnReset).setOnClickListener(this);
        findViewById(R.id.btnSearch).setOnClickListener(this);

        // Both spinner rows are hidden in the shared layout and shown for this screen.
        findViewById(R.id.llSpinner).setVisibility(View.VISIBLE);
        findViewById(R.id.llCategorySpinner).setVisibility(View.VISIBLE);

        final View view = findViewById(R.id.fragment_home_bg);
        view.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.article_white_bg));

        tvFromDate = (MyTextView) findViewById(R.id.tvFromDate);
        tvFromDate.setOnClickListener(this);

        tvToDate = (MyTextView) findViewById(R.id.tvToDate);
        tvToDate.setOnClickListener(this);

        tvDistanceTypeStart = (MyTextView) findViewById(R.id.tvDistanceTypeStart);
        tvDistanceTypeEnd = (MyTextView) findViewById(R.id.tvDistanceTypeEnd);

        customSeekBarDistance = (CustomSeekBar) findViewById(R.id.customSeekBarDistance);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);

        listRecyclerView = (ListRecyclerView) findViewById(android.R.id.list);
        listRecyclerView.setHasFixedSize(true);
        listRecyclerView.setItemAnimator(new DefaultItemAnimator());
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        listRecyclerView.setLayoutManager(linearLayoutManager);
        // Adds 10dp spacing between list items.
        listRecyclerView.addItemDecoration(new SpacesItemDecoration(
                (int) getResources().getDimensionPixelOffset(R.dimen.dp_10)));

        // Both spinners have no adapter until their lists arrive from fetchCityList and
        // fetchCategoryList.
        citySpinner = (AppCompatSpinner) findViewById(R.id.spinner_city);
        categorySpinner = (AppCompatSpinner) findViewById(R.id.spinner_category);

    }

    @Override
    protected void startLoad() {

        // Uses the views found in initObjects, so it has to run after them.
        tvDistanceTypeStart.setText(loginUser.getDistanceType());
        tvDistanceTypeEnd.setText(loginUser.getDistanceType());

        final int leftPadding = (int) getResources().getDimensionPixelOffset(R.dimen.dp_30);
        customSeekBarDistance.setLeftPadding(leftPadding);
        customSeekBarDistance.setRightPadding(leftPadding);
        customSeekBarDistance.setPostfix(loginUser.getDistanceType());
        // The slider runs from 0 to 100 in the user's distance unit. Its progress is sent as
        // iRadius, starting at 0.
        customSeekBarDistance.setMax(100);
        customSeekBarDistance.setProgress(0);

        // The adapter is created empty before fetchData runs, because fetchData reads its rows and
        // toggles its load-more state.
        adapter = new HomeListAdapter(new ArrayList<RealmObject>());
        listRecyclerView.setAdapter(adapter);
        fetchData(false, false);

        // Spinner data loads separately. Until it arrives, getSelectedItem returns null, so
        // fetchData sends no cityID or category_id.
        fetchCityList();
        fetchCategoryList();
    }

    @Override
    public boolean onBackPressed() {
        // While search mode is on, Back only closes the search box and reports the event as
        // handled.
        KeyboardUtils.hideKeyboard(mActivity);

        if (ivSearch.isSelected()) {
            toggleSearch();
            return true;
        }

        return super.onBackPressed();
    }

    private void fetchCityList() {

        // Fetches only while no list is loaded, so once a request fills cityList, later calls do
        // nothing. A failed request leaves the list null, and the next call tries again.
        if ((cityList == null || cityList.size() == 0)
                && InternetUtils.checkAndShowAlert(getContext(), false)) {

            new CallWebServiceTask(getContext(), "setting/get_city", null, new OnResponseListener() {
                @Override
                public void onSuccess(String jsonData) {

                    try {
                        JSONArray jaData = new JSONArray(jsonData);
                        // An empty array returns early and leaves the spinner without an adapter.
                        if (jaData == null || jaData.length() <= 0) return;

                        cityList = new ArrayList<>();
                        cityRecord = new ArrayList<>();
                        // Placeholder at index 0. fetchData skips the city filter while this label
                        // is selected, and Reset selects it.
                        cityList.add("Select City");

                        for (int i = 0; i < jaData.length(); i++) {
                            final JSONObject jo = jaData.getJSONObject(i);
                            final City city = ApiConstants.parseCity(jo);
                            cityList.add(city.getName());
                            cityRecord.add(city);
                        }

                        cityAdapter = new ArrayAdapter<>(getActivity(), R.layout.custom_spinner, cityList);
                        cityAdapter.setDropDownViewResource(R.layout.custom_dropdown_spinner);
                        citySpinner.setAdapter(cityAdapter);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Errors are ignored, and the city filter stays unavailable.
                @Override
                public void onError(int errorCode, String message) {
                }
            }).execute();
        }
    }

    private void fetchCategoryList() {

        if ((catList == null || catList.size() == 0)
                && InternetUtils.checkAndShowAlert(getContext(), false)) {

            List<Request> requests = new ArrayList<>();
            requests.add(new Request("type", "1", Request.TYPE.TEXT));
            new CallWebServiceTask(getContext(), "category/get_categories", requests, new OnResponseListener() {
                @Override
                public void onSuccess(String jsonData) {
                    try {
                        // The response is an object whose categories array holds the records. A
                        // missing key throws JSONException, which is caught below.
                        JSONArray jaData = new JSONObject(jsonData).getJSONArray("categories");
                        if (jaData != null && jaData.length() > 0) {
                            catList = new ArrayList<>();
                            catRecord = new ArrayList<>();

                            catList.add("Select Category");
                            // The parsed records replace the empty list created above. Labels are
                            // appended in the same order, so spinner position i+1 maps to record
                            // i.
                            catRecord = ApiConstants.parseCategories(jaData);
                            if (catRecord != null) {
                                for (int i = 0; i < catRecord.size(); i++) {
                                    catList.add(catRecord.get(i).getName());
                                }
                            }
                        }

                        // The adapter is set only when a non-empty array produced a label list.
                        if (catList != null) {
                            categoryAdapter = new ArrayAdapter<>(getActivity(), R.layout.custom_spinner, catList);
                            categoryAdapter.setDropDownViewResource(R.layout.custom_dropdown_spinner);
                            categorySpinner.setAdapter(categoryAdapter);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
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

    @Override
    public void onClick(View v) {
        // Handles every click registered in updateToolbar and initObjects, dispatching by view id.
        final int id = v.getId();
        if (id == R.id.ivFilter) {
            KeyboardUtils.hideKeyboard(mActivity);
            toggleFilterOptions();
        } else if (id == R.id.btnReset) {
            // Reset clears both dates, returns both spinners to their placeholder and the slider
            // to 0, then reloads from offset 0 with the emptied filters while the panel stays
            // open.
            tvFromDate.setText("");
            tvToDate.setText("");
            if (cityAdapter != null && cityAdapter.getCount() > 0) citySpinner.setSelection(0);
            if (categoryAdapter != null && categoryAdapter.getCount() > 0) categorySpinner.setSelection(0);
            customSeekBarDistance.setProgress(0);
            adapter.clearList();
            isLast = false;
            offset = 0;
            fetchData(false, false);
        } else if (id == R.id.btnSearch) {

            // Search closes the panel and reloads from the first page. The panel's current values
            // are read inside fetchData, so nothing is copied out here.
            toggleFilterOptions();

            adapter.clearList();
            isLast = false;
            offset = 0;
            fetchData(false, false);

        } else if (id == R.id.llFilterOptions) {

            toggleFilterOptions();


        } else if (id == R.id.llFilters) {

            //nothing here

        } else if (id == R.id.tvFromDate) {

            // Opens the picker on the current from-date, or today when the field is empty or
            // unparsable. If a to-date is set, the picker is capped at it; -1 is passed wherever
            // there is no bound.
            Date date = DateUtils.getDateFromDisplayShortDate(tvFromDate.getText().toString());
            if (date == null) date = new Date();

            Date maxDate;
            maxDate = DateUtils.getDateFromDisplayShortDate(tvToDate.getText().toString());

            MyDatePickerDialog dialog = new MyDatePickerDialog(getContext(), -1L,
                    maxDate != null ? maxDate.getTime() : -1L, date.getTime(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // clear() zeroes every field first, so the stored value is midnight of the
                    // picked day in the default time zone and carries no current time. monthOfYear
                    // is 0-based, which matches Calendar.MONTH.
                    Calendar c = Calendar.getInstance();
                    c.clear();
                    c.set(Calendar.YEAR, year);
                    c.set(Calendar.MONTH, monthOfYear);
                    c.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                    tvFromDate.setText(DateUtils.getDisplayShortDate(c.getTime()));
                }
            });
            dialog.show();

        } else if (id == R.id.tvToDate) {

            // Mirrors the from-date picker: it starts on the current to-date or today, and uses
            // the from-date as its lower bound when one is set.
            Date date = DateUtils.getDateFromDisplayShortDate(tvToDate.getText().toString());
            if (date == null) date = new Date();

            Date minDate;
            minDate = DateUtils.getDateFromDisplayShortDate(tvFromDate.getText().toString());

            MyDatePickerDialog dialog = new MyDatePickerDialog(getContext(),
                    minDate != null ? minDate.getTime() : -1L, -1L, date.getTime(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Calendar c = Calendar.getInstance();
                    c.clear();
                    c.set(Calendar.YEAR, year);
                    c.set(Calendar.MONTH, monthOfYear);
                    c.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                    tvToDate.setText(DateUtils.getDisplayShortDate(c.getTime()));
                }
            });
            dialog.show();

        } else if (id == R.id.rlNotifications) {

            // The notification list opens only when the activity does not need to ask for a login
            // first.
            if (!mActivity.isNeedToAskForLogin()) {
                if (mActivity instanceof MainActivity) {
                    final NotificationFragment notificationFragment = new NotificationFragment();
                    ((MainActivity) mActivity).getFragmentUtils().pushFragment(notificationFragment, true, true);
                }
            }

        } else if (id == R.id.ivSearch) {
            toggleSearch();
        }
    }

    /**
     * The search icon's selected state is the only record of whether search mode is on. Turning it
     * on hides the title, shows the box and focuses it; turning it off hides the keyboard and the
     * box.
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
            // Clearing the text runs the watcher, which reloads the list without a search key if
            // an earlier search had fetched.
            if (edtSearch.length() > 0) edtSearch.setText("");
            ((MainActivity) mActivity).setTitleVisibility(View.VISIBLE);
            edtSearch.setVisibility(View.GONE);
        }
    }

    private void toggleFilterOptions() {

        // Panel visibility decides the direction: a visible panel collapses, and any other state
        // expands.
        if (llFilterOptions.getVisibility() == View.VISIBLE) {
            // Create the animator.
            Animator mOpenAnimator = ObjectAnimator.ofFloat(llFilterOptions, "scaleY", 1f, 0f);
            // Collapse shrinks scaleY from 1 to 0 over one second. The dim background is dropped
            // when it starts, and the panel is marked GONE only when the animation ends or is
            // cancelled.
            mOpenAnimator.setDuration(1000);
            mOpenAnimator.setInterpolator(new LinearOutSlowInInterpolator());
            AnimatorSet set = new AnimatorSet();
            set.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                    llFilterOptions.setBackgroundColor(Color.TRANSPARENT);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    llFilterOptions.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    llFilterOptions.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            set.play(mOpenAnimator);

            // Start animation
            set.start();

        } else {


            // First set 0 in scale
            // so that the view is not seen in layout.
            // Then the view is visible in the onAnimationStart() listener.
            llFilterOptions.setPivotX(0f);
            // With the pivot on the top edge, the scale animation grows the panel downward from
            // its top.
            llFilterOptions.setPivotY(0f);
            llFilterOptions.setScaleY(0f);

            // Create the animator.
            Animator mOpenAnimator = ObjectAnimator.ofFloat(llFilterOptions, "scaleY", 0f, 1f);
            mOpenAnimator.setDuration(1000);
            // Opening bounces over one second. The dim background is applied only after the
            // animation ends or is cancelled, so it does not scale along with the panel.
            mOpenAnimator.setInterpolator(new BounceInterpolator());
            AnimatorSet set = new AnimatorSet();
            set.addListener(new Animator.AnimatorListener() {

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
            set.play(mOpenAnimator);

            // Start animation
            set.start();
        }
    }


    /**
     * Builds the offer/lists request from the paging fields, the adapter's current rows, the
     * location, the filter panel and the search text. isRefresh requests the first 15 rows with
     * empty id lists, and the list is replaced only if rows come back; isSearch empties the list
     * when the response arrives. If the fragment is detached or offline, it returns without
     * sending a request, touching the footer or stopping the swipe spinner.
     */
    private void fetchData(final boolean isRefresh, final boolean isSearch) {

        if (isDetached()) return;
        if (!InternetUtils.isNetworkConnected(getContext())) {
            return;
        }
        // Last known location, or null; with none, "0" is sent for both coordinates.
        final Location mLastLoc = SmartLocation.with(mActivity).location()
                .getLastLocation();
        List<Request> mRequests = new ArrayList<>();
        if (isRefresh) {
            // Load-more is paused during a refresh so scrolling cannot start a second request. The
            // response handler turns it back on.
            adapter.setEnableLoadMore(false);
            adId = "";
            offerIDs = "";
            mRequests.add(new Request("Offset", "0", Request.TYPE.TEXT));
            mRequests.add(new Request("Limit", "15", Request.TYPE.TEXT));
        } else {

            // After the first page, the ids of the rows already shown are collected from the
            // adapter. For example, rows ad(bus 7), offer 3 and offer 5 give ads_id "7" and
            // offer_ids "3,5". An Offer with a null list_type counts as a normal offer.
            if (offset == 0) {
                adId = "";
            } else {
                adId = "";
                for (int offIndex = 0; offIndex < adapter.getItemList().size(); offIndex++) {
                    if (adapter.getItemList().get(offIndex) instanceof Offer) {
                        Offer mOffer = (Offer) adapter.getItemList().get(offIndex);
                        if (mOffer.getList_type() != null && mOffer.getList_type().equals("ads")) {
                            if (adId != null && !adId.equals("")) {
                                adId = adId + "," + (mOffer.getBus_id());
                            } else {
                                adId = "" + mOffer.getBus_id();
                            }
                        }
                    }
                }
            }
            if (offset == 0) {
                offerIDs = "";
            } else {
                offerIDs = "";
                for (int offIndex = 0; offIndex < adapter.getItemList().size(); offIndex++) {
                    if (adapter.getItemList().get(offIndex) instanceof Offer) {
                        Offer mOffer = (Offer) adapter.getItemList().get(offIndex);
                        if (mOffer.getList_type() == null || !mOffer.getList_type().equals("ads")) {
                            if (offerIDs != null && !offerIDs.equals("")) {
                                offerIDs = offerIDs + "," + (mOffer.getId());
                            } else {
                                offerIDs = "" + mOffer.getId();
                            }
                        }
                    }
                }
            }
            // The progress footer appears only for non-refresh loads; a refresh shows the swipe
            // spinner instead.
            adapter.updateFooter(LoadMoreFData.ViewType.PROGRESS, null);
            mRequests.add(new Request("Offset", "" + offset, Request.TYPE.TEXT));
            mRequests.add(new Request("Limit", "15", Request.TYPE.TEXT));
        }

        mRequests.add(new Request("ads_id", adId, Request.TYPE.TEXT));
        mRequests.add(new Request("offer_ids", offerIDs, Request.TYPE.TEXT));


        mRequests.add(new Request("deLatitude", mLastLoc != null ? ("" + mLastLoc.getLatitude()) : "0", Request.TYPE.TEXT));
        mRequests.add(new Request("deLongitude", mLastLoc != null ? ("" + mLastLoc.getLongitude()) : "0", Request.TYPE.TEXT));

        mRequests.add(new Request("user_id", "" + loginUser.getUserId(), Request.TYPE.TEXT));
        mRequests.add(new Request("DistanceType", "" + loginUser.getDistanceType(), Request.TYPE.TEXT));
        // The slider value is sent as is, and 0 means the slider was not moved or was reset.
        mRequests.add(new Request("iRadius", "" + customSeekBarDistance.getProgress(), Request.TYPE.TEXT));

        // A date is sent only when its field parses, converted to the server format by
        // DateUtils.getServerDate.
        final Date startDate = DateUtils.getDateFromDisplayShortDate(tvFromDate.getText().toString());
        if (startDate != null)
            mRequests.add(new Request("start_time", "" + DateUtils.getServerDate(startDate), Request.TYPE.TEXT));
        final Date endDate = DateUtils.getDateFromDisplayShortDate(tvToDate.getText().toString());
        if (endDate != null)
            mRequests.add(new Request("end_time", "" + DateUtils.getServerDate(endDate), Request.TYPE.TEXT));


        // searchKey is always present, with an empty value when the box is blank.
        if (edtSearch != null && edtSearch.getText() != null && !StringUtils.isEmpty(edtSearch.getText()
                .toString()))
            mRequests.add(new Request("searchKey", "" + edtSearch.getText().toString(), Request.TYPE.TEXT));
        else
            mRequests.add(new Request("searchKey", "", Request.TYPE.TEXT));

        // The selected label is matched back to a City by name, and the first match wins. Nothing
        // is sent when the placeholder is selected, no adapter is set yet, or no name matches.
        if (citySpinner != null && citySpinner.getSelectedItem() != null && !citySpinner.getSelectedItem().toString().equals("Select City")) {
            long cityId = -1;
            if (cityRecord != null && cityRecord.size() > 0) {
                for (int i = 0; i < cityRecord.size(); i++) {
                    if (cityRecord.get(i).getName().toString().equals(citySpinner.getSelectedItem().toString())) {
                        cityId = cityRecord.get(i).getId();
                        break;
                    }
                }

                if (cityId != -1) mRequests.add(new Request("cityID", cityId + "", Request.TYPE.TEXT));
            }
        }

        // Same lookup for categories: the first record whose name equals the selected label
        // supplies category_id.
        if (categorySpinner != null && categorySpinner.getSelectedItem() != null && !categorySpinner.getSelectedItem().toString().equals("Select Category")) {
            long cityId = -1;
            if (catRecord != null && catRecord.size() > 0) {
                for (int i = 0; i < catRecord.size(); i++) {
                    if (catRecord.get(i).getName().toString().equals(categorySpinner.getSelectedItem().toString())) {
                        cityId = catRecord.get(i).getId();
                        break;
                    }
                }

                if (cityId != -1) mRequests.add(new Request("category_id", cityId + "", Request.TYPE.TEXT));
            }
        }

        final String callMethod;
        callMethod = "offer/lists";
        LogM.e("Api Called: " + (edtSearch != null ? edtSearch.getText().toString() : "Null"));

        new CallWebServiceTask(getContext(), callMethod, mRequests, new OnResponseListener() {
            @Override
            public void onSuccess(String jsonData) {
                // Stays null when the response array is empty.
                List<RealmObject> mList = null;
                try {
                    final JSONArray jaRecords = new JSONArray(jsonData);


                    // The Realm transaction is opened before parsing so parseOffer can write the
                    // offers. The finally block commits it even when parsing throws, as long as
                    // the realm is still open and in a transaction, so no transaction is left
                    // open for the next
                    // response.
                    realm.beginTransaction();
                    if (jaRecords != null && jaRecords.length() > 0) {
                        mList = ApiConstants.parseOffer(realm, jaRecords);

                        // Any non-empty page advances offset by 15 whatever its size. For example,
                        // a 9-row page moves offset from 15 to 30, and the check below then sets
                        // isLast because 9 < 15.
                        isLast = false;
                        offset = offset + 15;
                        adapter.setEnableLoadMore(true);
                        swipeRefreshLayout.setRefreshing(false);
                    } else {
                        adapter.setEnableLoadMore(false);
                        swipeRefreshLayout.setRefreshing(false);
                        isLast = true;
                    }

                    // A refresh replaces the rows only when it got some back, so an empty refresh
                    // keeps the current list. A search always clears the list, even when it
                    // returns no results.
                    if (isRefresh && mList != null && mList.size() > 0) adapter.clearList();
                    if (isSearch) adapter.clearList();

                    // A page shorter than 15 rows, or no page at all, marks the end and overrides
                    // the flags set above.
                    if (mList == null || mList.size() < 15) {
                        adapter.setEnableLoadMore(false);
                        swipeRefreshLayout.setRefreshing(false);
                        isLast = true;
                    }

                    // updateAdapter reads isLast, so it has to run after every flag change above.
                    updateAdapter(mList);

                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse failure goes through the error path, so the footer and alert logic
                    // run as they would for a server error; the finally block still commits the
                    // transaction afterwards.
                    onError(400, "data not valid");
                } finally {
                    if (realm != null && !realm.isClosed() && realm.isInTransaction()) realm.commitTransaction();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                // A failed refresh turns load-more back on and stops the spinner. Other failures
                // leave offset and isLast unchanged, so the next load-more asks for the same
                // offset again.
                if (isRefresh) {
                    adapter.setEnableLoadMore(true);
                    swipeRefreshLayout.setRefreshing(false);
                }
                if (isSearch) adapter.clearList();
                updateAdapter(null);

                // The alert appears only when the adapter reports no items. Confirming it runs
                // onBackPressed, which closes search mode if it is open and otherwise leaves the
                // screen.
                if (adapter.getItemCount() <= 0) {
                    AlertUtils.showSimpleAlert(getContext(), getStringA(R.string.e_error_title),
                            getStringA(R.string.e_unknown), new DialogInterface.OnClickListener() {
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
     * Appends the page, if there is one, and enables load-more only while isLast is false. The
     * footer is cleared when rows exist; otherwise it shows "no offers" or "no internet",
     * depending on connectivity at that moment.
     */
    private void updateAdapter(List<RealmObject> mList) {
        adapter.setEnableLoadMore(!isLast);
        if (mList != null) {
            adapter.addList(mList);
        }

        if (adapter.getItemListCount() > 0) {
            adapter.updateFooter(LoadMoreFData.ViewType.NONE, null);
        } else {
            String err = getStringA(R.string.no_offer_available);
            final String msg = InternetUtils.isNetworkConnected(getContext()) ? err
                    : getStringA(R.string.e_no_internet);
            adapter.updateFooter(LoadMoreFData.ViewType.ERROR, msg);
        }
    }


    /**
     * Pull-to-refresh; it shows the swipe spinner and avoids the progress footer.
     */
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Offline, the spinner is stopped here, because fetchData would return without sending
            // a request and nothing else would stop it.
            if (!InternetUtils.isNetworkConnected(getContext())) {
                swipeRefreshLayout.setRefreshing(false);
                return;
            }
            // After a successful refresh, offset becomes 15, so the next load-more asks for the
            // second page.
            offset = 0;
            fetchData(true, false);
        }
    };
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (isDetached()) return;

            // Fetches when the text is longer than two characters, or when it becomes empty after
            // a search was made. For example, "ca" does nothing, "caf" fetches, and clearing "caf"
            // reloads the unfiltered list. Each qualifying keystroke starts a new request from
            // offset 0.
            if (editable.length() > 2 || !StringUtils.isEmpty(lastSearch) && editable.length() == 0) {
                adapter.clearList();
                isLast = false;
                offset = 0;
                lastSearch = editable.toString();
                fetchData(false, true);
            }
        }
    };


    /**
     * Rows are RealmObjects. Offer rows whose list_type is "ads" use the ad card, and all other
     * offers use the article card. Paging runs through the base adapter's load-more callback.
     */
    private class HomeListAdapter extends LoadMoreRecyclerBaseAdapter<RealmObject> {

        public HomeListAdapter(List<RealmObject> list) {
            super(list, listRecyclerView);
            DisplayMetrics metrics = new DisplayMetrics();
            mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            setFooterTextColor(ContextCompat.getColor(getContext(), R.color.textBlack));
            // Called by the base adapter when the list end is reached. It fetches the next page
            // only when online and not at the end; otherwise it updates the footer directly.
            setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    if (InternetUtils.isNetworkConnected(mActivity)) {
                        if (!isLast)
                            fetchData(false, false);
                        else
                            updateFooter(LoadMoreFData.ViewType.NONE, null);
                    } else
                        updateFooter(LoadMoreFData.ViewType.ERROR, getStringA(R.string.e_no_internet));
                }
            });
        }

        @Override
        public int getItemViewType(int position) {
            // The last position and any non-Offer row are handed to the base class. Offer rows get
            // type 1 for ads and 0 otherwise, which matches the branches in
            // onCreateItemViewHolder.
            if (position >= 0 && getItemList().size() > 0 && position < getItemCount() - 1 && getItem
                    (position) instanceof Offer) {
                Offer mOffer = (Offer) getItemList().get(position);
                return "ads".equals(mOffer.getList_type()) ? 1 : 0;
            } else {
                return super.getItemViewType(position);
            }
        }

        @Override
        protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder mHolder;
            // Type 1 inflates the ad card, and every other type gets the article card.
            if (viewType == 1) {
                final ViewGroup view = (ViewGroup) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_ads_list, parent, false);
                mHolder = new ADViewHolder(view);
            } else {
                final ViewGroup view = (ViewGroup) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_article_list, parent, false);
                mHolder = new ViewHolder(view);
            }
            return mHolder;
        }

        @Override
        protected void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            RealmObject realmObject = getItem(position);

            // Binds through whichever holder class was created for this position's view type.
            if (viewHolder instanceof ViewHolder) {
                ((ViewHolder) viewHolder).bindData(realmObject);
            } else if (viewHolder instanceof ADViewHolder) {
                ((ADViewHolder) viewHolder).bindData(realmObject);
            }
        }

        /**
         * Card for ad rows. Tapping it opens the business details for the offer's bus_id, not the
         * offer's own id.
         */
        public class ADViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public TextView tvTitle, tvRating;
            public RoundedImageView rivImage;
            public TextView tvDesc;
            private final CardView cvClick;

            public ADViewHolder(ViewGroup itemView) {
                super(itemView);
                tvTitle = (TextView) itemView.findViewById(R.id.my_tv_title);
                tvRating = (TextView) itemView.findViewById(R.id.my_tv_rating);
                rivImage = (RoundedImageView) itemView.findViewById(R.id.my_rl_iv_image);
                tvDesc = (TextView) itemView.findViewById(R.id.my_tv_desc);
                cvClick = (CardView) itemView.findViewById(R.id.my_fl_main);
                cvClick.setOnClickListener(this);
            }

            public void bindData(RealmObject realmObject) {
                if (realmObject instanceof Offer) {
                    final Offer mOffer = (Offer) realmObject;
                    tvTitle.setText(mOffer.getTitle());
                    // The description line is hidden when the text is null or empty.
                    if (mOffer.getDescription() != null && !mOffer.getDescription().equals("")) {
                        tvDesc.setVisibility(View.VISIBLE);
                        tvDesc.setText(mOffer.getDescription());
                    } else {
                        tvDesc.setVisibility(View.GONE);
                    }

                    tvRating.setText("" + mOffer.getRatings());

                    DisplayImageUtils.displayFillCoverImage(rivImage, mOffer.getCoverImage());
                }
            }

            @Override
            public void onClick(View v) {
                final int position = getAdapterPosition();
                // NO_POSITION means the holder is no longer tied to an adapter position, for
                // example while it is being removed, so the tap is ignored.
                if (position == RecyclerView.NO_POSITION)
                    return;
                Offer mOffer = (Offer) getItem(position);
                BusinessDetailsFragment mBusinessDetailsFragment = new BusinessDetailsFragment();
                Bundle mBundle = new Bundle();
                mBundle.putLong("id_key", mOffer.getBus_id());
                mBusinessDetailsFragment.setArguments(mBundle);
                if (mActivity instanceof MainActivity)
                    ((MainActivity) mActivity).getFragmentUtils().pushFragment(mBusinessDetailsFragment, true, true);
            }
        }

        /**
         * Card for ordinary offers, showing title, view count, rating, category and cover image.
         * Tapping it opens the offer details by the offer's id.
         */
        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public TextView tvTitle, tvType, tvRating, tvView;
            public CardView cvMain;
            public RoundedImageView rivImage;

            public ViewHolder(ViewGroup parent) {
                super(parent);

                tvTitle = (TextView) parent.findViewById(R.id.artist_tv_title);
                tvType = (TextView) parent.findViewById(R.id.artist_tv_type);
                cvMain = (CardView) parent.findViewById(R.id.artist_fl_main);
                tvRating = (TextView) parent.findViewById(R.id.artist_tv_rating);
                tvView = (TextView) parent.findViewById(R.id.artist_tv_view);
                rivImage = (RoundedImageView) parent.findViewById(R.id.artist_rl_iv_image);

                cvMain.setOnClickListener(this);
            }

            public void bindData(RealmObject realmObject) {
                if (realmObject instanceof Offer) {
                    final Offer offer = (Offer) realmObject;

                    tvTitle.setText(offer.getTitle());
                    tvView.setText(String.valueOf(offer.getTotalView()));

                    // A rating of zero is shown as the literal "0"; other values are shown as
                    // String.valueOf gives them.
                    if (offer.getRatings() == 0) {
                        tvRating.setText("0");
                    } else {
                        tvRating.setText(String.valueOf(offer.getRatings()));
                    }

                    // The category label is shown with its first letter capitalised, and hidden
                    // when the name is null or empty.
                    if (offer.getCategory_name() != null && !offer.getCategory_name().equals("")) {
                        tvType.setText(StringUtils.doCapitalFirstLetter(offer.getCategory_name()));
                        tvType.setVisibility(View.VISIBLE);
                    } else {
                        tvType.setVisibility(View.GONE);
                    }
                    DisplayImageUtils.displayPhoto(rivImage, offer.getCoverImage());
                }
            }


            @Override
            public void onClick(View view) {
                final int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION)
                    return;
                // Reads the row through the fragment's adapter field.
                final RealmObject realmObject = adapter.getItem(position);

                if (realmObject instanceof Offer) {
                    final Offer offer = (Offer) realmObject;

                    final OfferDetailsFragment fragment = new OfferDetailsFragment();
                    final Bundle mBundle = new Bundle();
                    mBundle.putLong("id_key", offer.getId());
                    fragment.setArguments(mBundle);
                    ((MainActivity) mActivity).getFragmentUtils().pushFragment(fragment, true, true);
                } else {
                    // A row that is not an Offer only shows an "In Progress!" alert.
                    AlertUtils.showSimpleAlert(getContext(), "In Progress!");
                }
            }
        }


    }


}
