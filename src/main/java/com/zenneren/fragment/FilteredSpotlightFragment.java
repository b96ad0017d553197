/*
 * Shows a paged, filterable list of spotlight records from the spotlight/lists service. A search
 * box owned by the host activity, city and category spinners in an animated filter panel,
 * pull-to-refresh and load-more paging all feed that one request. Views are bound in initObjects;
 * startLoad then creates the adapter and requests the first page plus the city and category
 * lookups, so fetchData must not run before startLoad. The fields offset, isLast and lastSearch
 * hold the paging state. Search text, filter search and reset each clear the list and zero offset
 * before calling fetchData, and each non-empty page raises offset by 15. Parsed records are
 * written into Realm and handed to HomeListAdapter, which picks an ad card or a regular card per
 * row and opens a details screen on tap.
 */
package com.zenneren.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.zenneren.R;
import com.zenneren.activity.MainActivity;
import com.zenneren.api.ApiConstants;
import com.zenneren.api.Request;
import com.zenneren.realm.Category;
import com.zenneren.realm.City;
import com.zenneren.realm.Spotlight;
import com.zenneren.recycle.LoadMoreFData;
import com.zenneren.recycle.LoadMoreRecyclerBaseAdapter;
import com.zenneren.recycle.OnLoadMoreListener;
import com.zenneren.recycle.SpacesItemDecoration;
import com.zenneren.tasks.CallWebServiceTask;
import com.zenneren.tasks.OnResponseListener;
import com.zenneren.utils.AlertUtils;
import com.zenneren.utils.DisplayImageUtils;
import com.zenneren.utils.InternetUtils;
import com.zenneren.utils.KeyboardUtils;
import com.zenneren.utils.StringUtils;
import com.zenneren.widgets.ListRecyclerView;
import com.zenneren.widgets.MyTextView;

import io.nlopez.smartlocation.SmartLocation;
import io.realm.RealmObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilteredSpotlightFragment extends BaseFragment {

    private LinearLayout llFilterOptions;
    private ImageView ivSearch;
    private EditText edtSearch;
    private HomeListAdapter adapter;
    private ListRecyclerView listRecyclerView;
    /**
     * Offset sent with the next non-refresh request; zeroed for each new query and raised by 15
     * after each non-empty page, e.g. 0, then 15, then 30.
     */
    private int offset;
    /**
     * Text of the last search the watcher ran; while it is non-empty, clearing the box triggers
     * one more fetch to bring back the unfiltered list.
     */
    private String lastSearch;
    /**
     * Becomes true when a page comes back empty or with fewer than 15 records; it turns load-more
     * off and stops the load-more listener from fetching. Each new query sets it back to false.
     */
    private boolean isLast;
    private SwipeRefreshLayout swipeRefreshLayout;
    private AppCompatSpinner citySpinner, categorySpinner;
    private ArrayAdapter<String> cityAdapter, categoryAdapter;
    /**
     * Spinner labels; index 0 of each holds a placeholder label, so the label at index i+1 belongs
     * to the record at index i of cityRecord or catRecord.
     */
    private List<String> cityList, catList;
    /**
     * Parsed lookups that fetchData uses to turn the selected spinner label back into an id by
     * matching names.
     */
    private List<City> cityRecord;
    private List<Category> catRecord;
    private TextView tvNotifications;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void updateToolbar() {
        super.updateToolbar();
        // The toolbar menu is only installed when hosted by MainActivity; otherwise ivSearch and
        // edtSearch stay unset.
        if (mActivity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) mActivity;
            mainActivity.updateTitle(getStringA(R.string.all_spotlight));
            LinearLayout viewMenu = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.menu_filtered_data, null, false);
            viewMenu.findViewById(R.id.ivFilter).setOnClickListener(this);
            viewMenu.findViewById(R.id.rlNotifications).setOnClickListener(this);
            ivSearch = (ImageView) viewMenu.findViewById(R.id.ivSearch);
            ivSearch.setOnClickListener(this);
            edtSearch = mainActivity.getEdtSearch();
            // Removing before adding keeps the watcher registered once, even when updateToolbar
            // runs again on the same activity search field.
            edtSearch.removeTextChangedListener(textWatcher);
            edtSearch.addTextChangedListener(textWatcher);
            tvNotifications = (MyTextView) viewMenu.findViewById(R.id.tvNotifications);
            // The badge is hidden at a count of zero and otherwise shows the count shortened by
            // StringUtils.shortCount.
            tvNotifications.setVisibility(loginUser.getNotificationCount() > 0 ? View.VISIBLE : View.GONE);
            tvNotifications.setText(StringUtils.shortCount(loginUser.getNotificationCount()));
            mainActivity.updateToolbarOptions(viewMenu);
        }
    }

    @Override
    public void loadBundleExtras(Bundle extra) {
        super.loadBundleExtras(extra);
    }

    @Override
    public void onDestroyPop() {
        super.onDestroyPop();
        // The search field belongs to the activity and outlives this fragment, so the watcher is
        // detached here; clearing lastSearch stops a later empty text from counting as a cleared
        // search.
        lastSearch = null;
        if (edtSearch != null && textWatcher != null) {
            edtSearch.removeTextChangedListener(textWatcher);
        }
    }

    @Override
    protected void initObjects() {
        // The panel starts hidden; it also serves as a dimmed backdrop whose click closes it.
        llFilterOptions = (LinearLayout) findViewById(R.id.llFilterOptions);
        llFilterOptions.setVisibility(View.GONE);
        llFilterOptions.setOnClickListener(this);
        findViewById(R.id.llFilters).setOnClickListener(this);
        findViewById(R.id.btnReset).setOnClickListener(this);
        findViewById(R.id.btnSearch).setOnClickListener(this);
        // The shared home layout is adjusted for this screen: city and category spinners shown,
        // date fields and distance bar hidden.
        findViewById(R.id.llSpinner).setVisibility(View.VISIBLE);
        findViewById(R.id.llCategorySpinner).setVisibility(View.VISIBLE);
        findViewById(R.id.fragment_home_bg).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.article_white_bg));
        findViewById(R.id.tvFromDate).setVisibility(View.GONE);
        findViewById(R.id.tvToDate).setVisibility(View.GONE);
        findViewById(R.id.customSeekBarDistanceMain).setVisibility(View.GONE);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);

        listRecyclerView = (ListRecyclerView) findViewById(android.R.id.list);
        listRecyclerView.setHasFixedSize(true);
        listRecyclerView.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        listRecyclerView.setLayoutManager(linearLayoutManager);
        listRecyclerView.addItemDecoration(new SpacesItemDecoration(getResources().getDimensionPixelOffset(R.dimen.dp_10)));
        citySpinner = (AppCompatSpinner) findViewById(R.id.spinner_city);
        categorySpinner = (AppCompatSpinner) findViewById(R.id.spinner_category);
    }

    @Override
    protected void startLoad() {
        // The adapter must exist before fetchData runs, because fetchData and its callbacks update
        // its footer and rows.
        adapter = new HomeListAdapter(new ArrayList<RealmObject>());
        listRecyclerView.setAdapter(adapter);
        fetchData(false, false);
        // The lookups run alongside the first page; until they finish, the spinners have no
        // adapter and fetchData sends no cityID or category_id.
        fetchCityList();
        fetchCategoryList();
    }

    @Override
    public boolean onBackPressed() {
        // we need to first hide and close keyboard before pop
        KeyboardUtils.hideKeyboard(mActivity);
        boolean isResetRequired = false;
        // While search mode is open, back only closes it and reports the press as handled instead
        // of going to the base handling.
        if (ivSearch.isSelected()) {
            isResetRequired = true;
            toggleSearch();
        } else {
            isResetRequired = super.onBackPressed();
        }
        return isResetRequired;
    }


    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable text) {

            // Text can still change after detaching, because the field lives in the activity.
            if (isDetached()) {
                return;
            }

            // Fetches only from the third character on, or when the box is emptied after a
            // non-empty search. Example: typing c, ca, caf fetches only at caf; deleting back to
            // ca does nothing; emptying it fetches the full list once, and lastSearch becomes
            // empty so a second clear does nothing.
            if (text.length() > 2 || (!StringUtils.isEmpty(lastSearch) && text.length() == 0)) {
                adapter.clearList();
                isLast = false;
                offset = 0;
                lastSearch = text.toString();
                // isSearch makes the response clear the list before adding, so each search
                // response replaces the rows rather than appending to them.
                fetchData(false, true);
            }
        }
    };

    private void fetchCityList() {
        // Loads cities at most once per filled list: skipped when cityList already has entries or
        // the connection check fails.
        if ((cityList == null || cityList.size() == 0) && InternetUtils.checkAndShowAlert(getContext(), false)) {

            CallWebServiceTask getCityDetails = new CallWebServiceTask(getContext(), "setting/get_city", null, new OnResponseListener() {

                @Override
                public void onSuccess(String jsonData) {
                    try {
                        JSONArray jaData = new JSONArray(jsonData);
                        // An empty array leaves the spinner without an adapter, so no city can be
                        // chosen.
                        if (jaData != null && jaData.length() > 0) {
                            cityList = new ArrayList<String>();
                            cityRecord = new ArrayList<City>();
                            // The placeholder at position 0 keeps cityList one ahead of cityRecord
                            // and is the label fetchData treats as no city filter.
                            cityList.add("Select City");
                            for (int i = 0; i < jaData.length(); i++) {
                                JSONObject jo = jaData.getJSONObject(i);
                                City city = ApiConstants.parseCity(jo);
                                cityList.add(city.getName());
                                cityRecord.add(city);
                            }
                            cityAdapter = new ArrayAdapter<String>(getActivity(), R.layout.custom_spinner, cityList);
                            cityAdapter.setDropDownViewResource(R.layout.custom_dropdown_spinner);
                            citySpinner.setAdapter(cityAdapter);
                        }
                    } catch (Exception e) {
                        // Parse failures are only logged and the spinner keeps whatever adapter it
                        // had.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                }
            });
            getCityDetails.execute();
        }
    }

    private void fetchCategoryList() {
        // Same one-time guard as the city lookup, checked against catList.
        if ((catList == null || catList.size() == 0) && InternetUtils.checkAndShowAlert(getContext(), false)) {

            List<Request> nameValuePairs = new ArrayList<Request>();
            nameValuePairs.add(new Request("type", "1", Request.TYPE.TEXT));
            CallWebServiceTask getCategoryDetails = new CallWebServiceTask(getContext(), "category/get_categories", nameValuePairs, new OnResponseListener() {

                @Override
                public void onSuccess(String jsonData) {
                    try {
                        // Categories come wrapped in an object under the categories key, unlike
                        // the bare city array.
                        JSONArray jaData = new JSONObject(jsonData).getJSONArray("categories");
                        if (jaData != null && jaData.length() > 0) {
                            catList = new ArrayList<String>();
                            catRecord = new ArrayList<Category>();
                            catList.add("Select Category");
                            // Replaces the empty list created just above with the parsed one;
                            // names are then copied in the same order, so catList stays one ahead
                            // of catRecord.
                            catRecord = ApiConstants.parseCategories(jaData);
                            if (catRecord != null) {
                                for (int i = 0; i < catRecord.size(); i++) {
                                    catList.add(catRecord.get(i).getName());
                                }
                            }
                        }
                        // The spinner adapter is rebuilt even when the array was empty. In that
                        // case catList keeps whatever it held before, or starts out empty.
                        if (catList == null) {
                            catList = new ArrayList<String>();
                        }
                        categoryAdapter = new ArrayAdapter<String>(getActivity(), R.layout.custom_spinner, catList);
                        categoryAdapter.setDropDownViewResource(R.layout.custom_dropdown_spinner);
                        categorySpinner.setAdapter(categoryAdapter);
                    } catch (JSONException je) {
                        je.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                }
            });
            getCategoryDetails.execute();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ivFilter) {
            KeyboardUtils.hideKeyboard(mActivity);
            toggleFilterOptions();

        } else if (id == R.id.btnReset) {
            // Position 0 is the placeholder label, which fetchData reads as no filter; the guard
            // skips spinners whose lookups have not loaded.
            if (cityAdapter != null && cityAdapter.getCount() > 0) {
                citySpinner.setSelection(0);
            }

            if (categoryAdapter != null && categoryAdapter.getCount() > 0) {
                categorySpinner.setSelection(0);
            }

            // Reset starts a fresh first page with both filters cleared: rows removed, isLast
            // cleared, offset zeroed.
            adapter.clearList();
            isLast = false;
            offset = 0;
            fetchData(false, false);

        } else if (id == R.id.btnSearch) {
            // Closes the panel, then queries from offset 0 with the current spinner choices and
            // search text.
            toggleFilterOptions();
            adapter.clearList();
            isLast = false;
            offset = 0;
            fetchData(false, false);

        } else if (id == R.id.llFilterOptions) {
            // Tapping the dimmed backdrop around the panel closes it.
            toggleFilterOptions();

        } else if (id == R.id.llFilters) {
            // clicks on the filter panel itself are consumed without action

        } else if (id == R.id.rlNotifications) {
            // Opens notifications only when isNeedToAskForLogin reports false for the host
            // activity.
            if (!mActivity.isNeedToAskForLogin() && mActivity instanceof MainActivity) {
                ((MainActivity) mActivity).getFragmentUtils().pushFragment(new NotificationFragment(), true, true);
            }

        } else if (id == R.id.ivSearch) {
            toggleSearch();
        }
    }

    private void toggleSearch() {
        // The selected state of ivSearch is the only record of whether search mode is open.
        ivSearch.setSelected(!ivSearch.isSelected());
        if (ivSearch.isSelected()) {
            ((MainActivity) mActivity).setTitleVisibility(View.GONE);
            edtSearch.setVisibility(View.VISIBLE);
            KeyboardUtils.showKeyboard(mActivity);
            edtSearch.requestFocus();
        } else {
            KeyboardUtils.hideKeyboard(mActivity);
            // Emptying the text fires the watcher, which refetches the unfiltered list if a search
            // had run.
            if (edtSearch.length() > 0) {
                edtSearch.setText("");
            }
            ((MainActivity) mActivity).setTitleVisibility(View.VISIBLE);
            edtSearch.setVisibility(View.GONE);
        }
    }

    private void toggleFilterOptions() {
        // The panel's visibility picks the direction: a visible panel collapses, a hidden one
        // expands.
        if (llFilterOptions.getVisibility() == View.VISIBLE) {
            // The collapse shrinks scaleY from 1 to 0 over one second.
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(llFilterOptions, "scaleY", 1f, 0f);
            objectAnimator.setDuration(1000);
            objectAnimator.setInterpolator(new LinearOutSlowInInterpolator());

            AnimatorSet set = new AnimatorSet();
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The dim background is dropped at the start so only the panel itself animates
                    // away.
                    llFilterOptions.setBackgroundColor(Color.TRANSPARENT);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Setting GONE on both end and cancel makes sure the collapsed panel stops
                    // taking clicks either way.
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

            set.play(objectAnimator);
            set.start();
        } else {
            // A top-left pivot makes the panel grow downward; scaleY is set to 0 before the view
            // becomes visible so it does not show at full height for a frame.
            llFilterOptions.setPivotX(0);
            llFilterOptions.setPivotY(0);
            llFilterOptions.setScaleY(0f);
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(llFilterOptions, "scaleY", 0f, 1f);
            objectAnimator.setDuration(1000);
            // The one-second expand settles with a bounce at its end.
            objectAnimator.setInterpolator(new BounceInterpolator());
            AnimatorSet set = new AnimatorSet();
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    llFilterOptions.setVisibility(View.VISIBLE);
                    llFilterOptions.setBackgroundColor(Color.TRANSPARENT);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The backdrop is dimmed only once the panel is fully open, or when the
                    // animation is cancelled.
                    llFilterOptions.setBackgroundColor(ContextCompat.getColor(FilteredSpotlightFragment.this.getContext(), R.color.black_trans));
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    llFilterOptions.setBackgroundColor(ContextCompat.getColor(FilteredSpotlightFragment.this.getContext(), R.color.black_trans));
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });

            set.play(objectAnimator);
            set.start();
        }
    }


    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            // A refresh while offline only stops the spinner and keeps the current rows.
            if (!InternetUtils.isNetworkConnected(getContext())) {
                swipeRefreshLayout.setRefreshing(false);
                return;
            }
            // Offset goes back to 0 but the rows are not cleared here; the response replaces them
            // only when the new first page is non-empty.
            offset = 0;
            fetchData(true, false);
        }
    };

    private void fetchData(final boolean isRefresh, final boolean isSearch) {

        // Returns quietly when detached or offline, leaving footer and refresh spinner as they
        // were.
        if (isDetached()) {
            return;
        }
        if (!InternetUtils.isNetworkConnected(getContext())) {
            return;
        }

        // The last known location may be null; then 0 is sent for both coordinates.
        final Location mLastLoc = SmartLocation.with(mActivity).location().getLastLocation();

        String method = "spotlight/lists";

        List<Request> nameValuePairs = new ArrayList<Request>();
        if (isRefresh) {
            // A refresh always asks for the first page and turns load-more off until the response
            // sets it again; other requests show the progress footer and use the current offset.
            adapter.setEnableLoadMore(false);
            nameValuePairs.add(new Request("Offset", "0", Request.TYPE.TEXT));
            nameValuePairs.add(new Request("Limit", "15", Request.TYPE.TEXT));

        } else {
            adapter.updateFooter(LoadMoreFData.ViewType.PROGRESS, null);
            nameValuePairs.add(new Request("Offset", offset + "", Request.TYPE.TEXT));
            nameValuePairs.add(new Request("Limit", "15", Request.TYPE.TEXT));
        }
        nameValuePairs.add(new Request("deLatitude", mLastLoc != null ? mLastLoc.getLatitude() + "" : "" + 0, Request.TYPE.TEXT));
        nameValuePairs.add(new Request("deLongitude", mLastLoc != null ? mLastLoc.getLongitude() + "" : "" + 0, Request.TYPE.TEXT));
        nameValuePairs.add(new Request("user_id", loginUser.getUserId() + "", Request.TYPE.TEXT));
        nameValuePairs.add(new Request("DistanceType", loginUser.getDistanceType() + "", Request.TYPE.TEXT));
        // searchKey is read from the field at send time, so a load-more page uses whatever text is
        // in the box now; an empty key means no search.
        if (edtSearch != null && edtSearch.getText() != null && !StringUtils.isEmpty(edtSearch.getText().toString())) {
            nameValuePairs.add(new Request("searchKey", "" + edtSearch.getText().toString(), Request.TYPE.TEXT));
        } else {
            nameValuePairs.add(new Request("searchKey", "", Request.TYPE.TEXT));
        }
        // The selection is turned into an id by matching its label against cityRecord names; the
        // first match wins, and no cityID is sent for the placeholder or for a label with no
        // match.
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
                    nameValuePairs.add(new Request("cityID", "" + cityId, Request.TYPE.TEXT));
                }
            }
        }
        // The category filter uses the same name lookup against catRecord and is sent as
        // category_id.
        if (categorySpinner != null && categorySpinner.getSelectedItem() != null && !categorySpinner.getSelectedItem().toString().equals("Select Category")) {
            long catId = -1;
            if (catRecord != null && catRecord.size() > 0) {
                for (int j = 0; j < catRecord.size(); j++) {
                    if (catRecord.get(j).getName().toString().equals(categorySpinner.getSelectedItem().toString())) {
                        catId = catRecord.get(j).getId();
                        break;
                    }
                }
                if (catId != -1) {
                    nameValuePairs.add(new Request("category_id", catId + "", Request.TYPE.TEXT));
                }
            }
        }
        CallWebServiceTask dashboardServiceTask = new CallWebServiceTask(getContext(), method, nameValuePairs, new OnResponseListener() {

            @Override
            public void onSuccess(String jsonData) {
                try {
                    JSONArray jaRecords = new JSONArray(jsonData);
                    List<RealmObject> list = null;
                    // The transaction is opened before parsing because the parser writes into
                    // Realm. The finally block commits it on both success and failure, as long as
                    // Realm is still open and the transaction was begun.
                    realm.beginTransaction();
                    // A non-empty page is stored, raises offset by 15 and turns load-more on; an
                    // empty page marks the end.
                    if (jaRecords != null && jaRecords.length() > 0) {
                        list = ApiConstants.parseSportlight(realm, jaRecords);
                        isLast = false;
                        offset += 15;
                        adapter.setEnableLoadMore(true);
                        swipeRefreshLayout.setRefreshing(false);
                    } else {
                        adapter.setEnableLoadMore(false);
                        swipeRefreshLayout.setRefreshing(false);
                        isLast = true;
                    }
                    // A refresh keeps the old rows when its first page comes back empty and
                    // replaces them otherwise.
                    if (isRefresh && list != null && list.size() > 0) {
                        adapter.clearList();
                    }
                    // A search response always replaces the list, even when it has no results.
                    if (isSearch) {
                        adapter.clearList();
                    }
                    // A short page also ends paging. Example: 7 records move offset from 30 to 45
                    // but set isLast, so no further page is requested; a full page of 15 leaves
                    // isLast false and the next load-more asks for offset 45.
                    if (list == null || list.size() < 15) {
                        adapter.setEnableLoadMore(false);
                        swipeRefreshLayout.setRefreshing(false);
                        isLast = true;
                    }
                    // updateAdapter reads isLast, so it must run after the flags above are
                    // settled.
                    updateAdapter(list);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Malformed data goes through the error path, which may raise the alert; the
                    // finally block still runs afterwards.
                    onError(400, "data not valid");
                } finally {
                    if (realm != null && !realm.isClosed() && realm.isInTransaction())
                        realm.commitTransaction();
                }

            }

            @Override
            public void onError(int errorCode, String message) {
                // Stops the refresh spinner; updateAdapter below then sets load-more from isLast
                // and picks the footer.
                if (isRefresh) {
                    adapter.setEnableLoadMore(true);
                    swipeRefreshLayout.setRefreshing(false);
                }
                // A failed search empties the list so rows from older text are not left on screen.
                if (isSearch) {
                    adapter.clearList();
                }
                updateAdapter(null);
                // With nothing to show, an alert is raised whose button runs onBackPressed, which
                // closes search mode if open and otherwise defers to the base class.
                if (adapter.getItemCount() <= 0) {
                    AlertUtils.showSimpleAlert(getContext(), getStringA(R.string.e_error_title), getStringA(R.string.e_unknown), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            onBackPressed();
                        }
                    });
                }
            }
        });
        dashboardServiceTask.execute();
    }

    private void updateAdapter(List<RealmObject> list) {
        // Load-more stays on only until the last page has been seen.
        adapter.setEnableLoadMore(!isLast);
        if (list != null) {
            adapter.addList(list);
        }
        // The footer is hidden when any row exists; otherwise it shows an error text, choosing the
        // no-internet message over the no-spotlight message when offline.
        if (adapter.getItemListCount() > 0) {
            adapter.updateFooter(LoadMoreFData.ViewType.NONE, null);
        } else {
            String errorMsg = getStringA(R.string.no_spotlight_available);
            if (!InternetUtils.isNetworkConnected(getContext())) {
                errorMsg = getStringA(R.string.e_no_internet);
            }
            adapter.updateFooter(LoadMoreFData.ViewType.ERROR, errorMsg);
        }
    }

    private class HomeListAdapter extends LoadMoreRecyclerBaseAdapter<RealmObject> {

        public HomeListAdapter(List<RealmObject> list) {
            super(list, listRecyclerView);

            final DisplayMetrics display = new DisplayMetrics();
            mActivity.getWindowManager().getDefaultDisplay().getMetrics(display);
            setFooterTextColor(ContextCompat.getColor(FilteredSpotlightFragment.this.getContext(), R.color.textBlack));
            // Load-more fetches the next page at the current offset while online and not at the
            // end; at the end it hides the footer, and offline it shows the no-internet footer.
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

        @Override
        public int getItemViewType(int position) {
            // Rows before the last position that hold a Spotlight get type 1 when list_type is ads
            // and 0 otherwise; the last position and any other row take the base adapter's type.
            return position >= 0 && getItemList().size() > 0 && position < getItemCount() - 1 && getItem(position) instanceof Spotlight
                    ? (((Spotlight) getItemList().get(position)).getList_type().equals("ads") ? 1 : 0)
                    : super.getItemViewType(position);
        }

        @Override
        protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {

            RecyclerView.ViewHolder viewHolder;
            // Type 1 inflates the ad card; every other value gets the news card.
            if (viewType == 1) {
                ViewGroup vItem1 = (ViewGroup) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_ads_list, parent, false);
                viewHolder = new ADViewHolder(vItem1);
            } else {
                ViewGroup vItem = (ViewGroup) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_news_list, parent, false);
                viewHolder = new ViewHolder(vItem);
            }
            return viewHolder;
        }

        @Override
        protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            RealmObject realmObject = getItem(position);
            // Binding dispatches by holder class, matching the layout chosen in
            // onCreateItemViewHolder.
            if (holder instanceof ViewHolder) {
                ((ViewHolder) holder).bindData(realmObject);
            } else if (holder instanceof ADViewHolder) {
                ((ADViewHolder) holder).bindData(realmObject);
            }
        }

        public class ADViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public RoundedImageView rivImage;
            public TextView tvTitle, tvDesc;
            public TextView tvRating;
            private final CardView cvClick;

            public ADViewHolder(ViewGroup vItem1) {
                super(vItem1);
                tvTitle = (TextView) vItem1.findViewById(R.id.my_tv_title);
                tvRating = (TextView) vItem1.findViewById(R.id.my_tv_rating);
                rivImage = (RoundedImageView) vItem1.findViewById(R.id.my_rl_iv_image);
                tvDesc = (TextView) vItem1.findViewById(R.id.my_tv_desc);

                cvClick = (CardView) vItem1.findViewById(R.id.my_fl_main);
                // The whole card is the tap target.
                cvClick.setOnClickListener(this);
            }

            public void bindData(RealmObject realmObject) {
                if (realmObject instanceof Spotlight) {
                    Spotlight spotlight = (Spotlight) realmObject;
                    tvTitle.setText(spotlight.getTitle());
                    // The description row collapses when the text is null or empty.
                    if (spotlight.getDescription() != null && !spotlight.getDescription().equals("")) {
                        tvDesc.setVisibility(View.VISIBLE);
                        tvDesc.setText(spotlight.getDescription());
                    } else {
                        tvDesc.setVisibility(View.GONE);
                    }
                    // The rating is shown as the plain string form of getRatings.
                    tvRating.setText("" + spotlight.getRatings());
                    DisplayImageUtils.displayFillCoverImage(rivImage, spotlight.getCoverImage());
                }
            }

            @Override
            public void onClick(View v) {
                int position = getAdapterPosition();
                // NO_POSITION is returned while the row is being removed or rebound; the tap is
                // then ignored.
                if (position == RecyclerView.NO_POSITION)
                    return;
                // Ad rows open the business details screen keyed by bus_id under id_key, not by
                // the spotlight id.
                Spotlight spotlight = (Spotlight) getItem(position);

                BusinessDetailsFragment detailsFragment = new BusinessDetailsFragment();
                Bundle bundle = new Bundle();
                bundle.putLong("id_key", spotlight.getBus_id());
                detailsFragment.setArguments(bundle);

                if (mActivity instanceof MainActivity) {
                    ((MainActivity) mActivity).getFragmentUtils().pushFragment(detailsFragment, true, true);
                }
            }
        }

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public TextView tvTitle, tvCity, tvDes, tvType;
            public CardView cvMain;
            public RoundedImageView rivImage;

            public ViewHolder(ViewGroup vItem) {
                super(vItem);
                tvTitle = (TextView) vItem.findViewById(R.id.news_tv_title);
                tvType = (TextView) vItem.findViewById(R.id.news_tv_type);
                cvMain = (CardView) vItem.findViewById(R.id.news_fl_main);
                tvDes = (TextView) vItem.findViewById(R.id.news_tv_desc);
                tvCity = (TextView) vItem.findViewById(R.id.news_tv_city);
                rivImage = (RoundedImageView) vItem.findViewById(R.id.news_iv);
                cvMain.setOnClickListener(this);
            }

            public void bindData(RealmObject realmObject) {
                if (realmObject instanceof Spotlight) {
                    Spotlight spotlight = (Spotlight) realmObject;
                    tvCity.setText(String.valueOf(spotlight.getCity_name()));
                    tvTitle.setText(spotlight.getTitle());
                    tvDes.setText(spotlight.getDescription());
                    // The category tag is shown with its first letter capitalized and hidden when
                    // missing or empty.
                    if (spotlight.getCategory_name() != null && !spotlight.getCategory_name().equals("")) {
                        tvType.setText(StringUtils.doCapitalFirstLetter(spotlight.getCategory_name()));
                        tvType.setVisibility(View.VISIBLE);
                    } else {
                        tvType.setVisibility(View.GONE);
                    }
                    DisplayImageUtils.displayPhoto(rivImage, spotlight.getCoverImage());
                }
            }

            @Override
            public void onClick(View v) {
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION)
                    return;
                // Spotlight rows open SpotlightDetailsFragment with the spotlight id under id_key;
                // any other row only shows an In Progress alert.
                RealmObject realmObject = adapter.getItem(position);
                if (realmObject instanceof Spotlight) {
                    Spotlight spotlight = (Spotlight) realmObject;
                    SpotlightDetailsFragment detailsFragment = new SpotlightDetailsFragment();
                    Bundle bundle = new Bundle();
                    bundle.putLong("id_key", spotlight.getId());
                    detailsFragment.setArguments(bundle);
                    ((MainActivity) mActivity).getFragmentUtils().pushFragment(detailsFragment, true, true);
                } else {
                    AlertUtils.showSimpleAlert(getContext(), "In Progress!");
                }
            }
        }
    }
}
