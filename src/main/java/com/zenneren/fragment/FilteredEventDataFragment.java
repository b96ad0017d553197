/*
 * Shows a paged list of events from the "event/lists" server method, with a toolbar search field
 * and an animated filter panel holding a date range, a distance seek bar and city and category
 * spinners. startLoad builds the adapter, then requests the first page and the two spinner lists.
 * fetchData turns the current filter widgets, the last known location and the login user into
 * request parameters. Its response is parsed into Realm inside a transaction and appended through
 * updateAdapter. Search typing, the Search and Reset buttons, swipe refresh and load-more all
 * share offset, isLast and adId: they either reset them to start over or advance them to page on.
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

public class FilteredEventDataFragment extends BaseFragment {

    private ListRecyclerView listRecyclerView;
    private HomeListAdapter adapter;
    /**
     * Becomes true once a page comes back empty or with fewer than 15 rows, which stops load-more
     * from asking for more; every path that clears the list sets it back to false.
     */
    private boolean isLast;
    /**
     * Number of rows already requested, sent as "Offset" on non-refresh fetches. Each non-empty
     * page adds 15, so it goes 0, 15, 30; zero means the first page.
     */
    private int offset;
    /**
     * Comma-separated bus ids of the ad rows already in the list, sent as "ads_id". Ad rows with
     * bus ids 7 and 12 give "7,12"; it is empty on refresh and on the first page.
     */
    private String adId;

    private ImageView ivSearch;
    private EditText edtSearch;
    /**
     * Kept in a field so the same instance can be removed from the activity's search field and
     * added again.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Searches only from the third character on: typing "c" and "co" does nothing, "con"
            // fetches. Emptying the field fetches only if an earlier search ran, which restores
            // the unfiltered list once instead of on every empty edit.
            if (!isDetached() && (s.length() > 2 || (!StringUtils.isEmpty(lastSearch) && s.length() == 0))) {
                // The list and paging are reset before the fetch; passing isSearch makes the
                // response clear the list once more before adding rows.
                adapter.clearList();
                isLast = false;
                offset = 0;
                lastSearch = s.toString();
                fetchData(false, true);
            }
        }
    };

    /**
     * The last text that started a search; a non-empty value lets an emptied field trigger a
     * reload.
     */
    private String lastSearch;
    private TextView tvNotifications;

    //for the filter
    private MyTextView tvFromDate;
    private MyTextView tvToDate;
    private CustomSeekBar customSeekBarDistance;
    private SwipeRefreshLayout swipeRefreshLayout;

    private MyTextView tvDistanceTypeStart;
    private MyTextView tvDistanceTypeEnd;

    private LinearLayout llFilterOptions;

    private AppCompatSpinner citySpinner;
    private AppCompatSpinner categorySpinner;
    private ArrayAdapter<String> cityAdapter;
    private ArrayAdapter<String> categoryAdapter;
    private List<String> cityList;
    private List<String> catList;
    private List<City> cityRecord;
    private List<Category> catRecord;

    /**
     * Read from the arguments bundle; updateAdapter uses it only to choose the empty-list message.
     */
    private int dataType;
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // fetchData does nothing when offline and would never stop the spinner, so it is
            // stopped here.
            if (!InternetUtils.isNetworkConnected(getContext())) {
                swipeRefreshLayout.setRefreshing(false);
                return;
            }
            // A refresh always sends Offset 0 and replaces the list only when rows arrive, so old
            // rows stay visible if the reload returns nothing.
            offset = 0;
            fetchData(true, false);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void updateToolbar() {
        super.updateToolbar();
        // The search and filter toolbar exists only when the host is MainActivity; other hosts
        // keep just the base toolbar.
        if (mActivity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) mActivity;
            mainActivity.updateTitle(getStringA(R.string.all_events));

            // The toolbar options are set up every time updateToolbar runs; the text watcher is
            // removed before it is added, so it is never on twice.
            LinearLayout filterLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.menu_filtered_data, null, false);
            filterLayout.findViewById(R.id.ivFilter).setOnClickListener(this);
            filterLayout.findViewById(R.id.rlNotifications).setOnClickListener(this);

            ivSearch = filterLayout.findViewById(R.id.ivSearch);
            ivSearch.setOnClickListener(this);
            edtSearch = mainActivity.getEdtSearch();
            edtSearch.removeTextChangedListener(textWatcher);
            edtSearch.addTextChangedListener(textWatcher);

            tvNotifications = (MyTextView) filterLayout.findViewById(R.id.tvNotifications);
            // The badge is hidden at a zero count, and the text is the count passed through
            // StringUtils.shortCount.
            tvNotifications.setVisibility(loginUser.getNotificationCount() > 0 ? View.VISIBLE : View.GONE);
            tvNotifications.setText(StringUtils.shortCount(loginUser.getNotificationCount()));
            mainActivity.updateToolbarOptions(filterLayout);
        }
    }

    @Override
    public void loadBundleExtras(Bundle extra) {
        super.loadBundleExtras(extra);
        // Bundle.getInt returns 0 when the key is absent, which falls to the offers message in
        // updateAdapter.
        dataType = extra.getInt("data_type_key");
    }

    @Override
    public void onDestroyPop() {
        super.onDestroyPop();
        // Forgetting lastSearch and unhooking the watcher stops text typed into the activity's
        // shared search field from starting fetches for this popped fragment.
        lastSearch = null;
        if (edtSearch != null && textWatcher != null) {
            edtSearch.removeTextChangedListener(textWatcher);
        }
    }

    @Override
    protected void initObjects() {
        // The panel starts hidden. Its outer layout is a tap-to-close backdrop, while llFilters
        // takes taps inside the panel so they do not reach the backdrop.
        llFilterOptions = findViewById(R.id.llFilterOptions);
        llFilterOptions.setVisibility(View.GONE);
        llFilterOptions.setOnClickListener(this);
        findViewById(R.id.llFilters).setOnClickListener(this);
        findViewById(R.id.btnReset).setOnClickListener(this);
        findViewById(R.id.btnSearch).setOnClickListener(this);
        findViewById(R.id.llSpinner).setVisibility(View.VISIBLE);
        findViewById(R.id.llCategorySpinner).setVisibility(View.VISIBLE);

        findViewById(R.id.fragment_home_bg).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.article_white_bg));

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

        // The list is looked up by the platform id android.R.id.list.
        listRecyclerView = findViewById(android.R.id.list);
        listRecyclerView.setHasFixedSize(true);
        listRecyclerView.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        listRecyclerView.setLayoutManager(linearLayoutManager);
        listRecyclerView.addItemDecoration(new SpacesItemDecoration(getResources().getDimensionPixelOffset(R.dimen.dp_10)));

        // The spinners have no adapter until fetchCityList and fetchCategoryList succeed.
        citySpinner = (AppCompatSpinner) findViewById(R.id.spinner_city);
        categorySpinner = (AppCompatSpinner) findViewById(R.id.spinner_category);
    }

    /**
     * Runs after initObjects, because it uses the views found there. The adapter must exist before
     * fetchData, which reads and updates it.
     */
    @Override
    protected void startLoad() {
        tvDistanceTypeStart.setText(loginUser.getDistanceType());
        tvDistanceTypeEnd.setText(loginUser.getDistanceType());

        int padding = getResources().getDimensionPixelOffset(R.dimen.dp_30);
        customSeekBarDistance.setLeftPadding(padding);
        customSeekBarDistance.setRightPadding(padding);
        customSeekBarDistance.setPostfix(loginUser.getDistanceType());
        // Distance runs from 0 to 100 in the user's distance unit, starting at 0; its progress is
        // sent as "iRadius".
        customSeekBarDistance.setMax(100);
        customSeekBarDistance.setProgress(0);

        adapter = new HomeListAdapter(new ArrayList<RealmObject>());
        listRecyclerView.setAdapter(adapter);
        // These are three independent asynchronous requests; the spinner lists load only while
        // still empty.
        fetchData(false, false);
        fetchCityList();
        fetchCategoryList();


    }

    @Override
    public boolean onBackPressed() {
        KeyboardUtils.hideKeyboard(mActivity);
        // Back first leaves search mode (the selected search icon) and is consumed; it reaches the
        // base class only when search is closed.
        if (ivSearch.isSelected()) {
            toggleSearch();
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ivFilter) {
            KeyboardUtils.hideKeyboard(mActivity);
            toggleFilterOptions();
        } else if (id == R.id.btnReset) {
            // Reset clears both dates, moves each spinner to its placeholder at index 0, sets
            // distance to 0 and then reloads from the first page.
            tvFromDate.setText("");
            tvToDate.setText("");
            // The spinner adapters stay null until their lists arrive, so selection is skipped
            // until then.
            if ((cityAdapter != null) && (cityAdapter.getCount() > 0)) {
                citySpinner.setSelection(0);
            }
            if ((categoryAdapter != null) && (categoryAdapter.getCount() > 0)) {
                categorySpinner.setSelection(0);
            }
            customSeekBarDistance.setProgress(0);

            adapter.clearList();
            isLast = false;
            offset = 0;
            fetchData(false, false);
        } else if (id == R.id.btnSearch) {
            // Closes the panel and reloads from the first page with whatever filter values are now
            // set.
            toggleFilterOptions();

            adapter.clearList();
            isLast = false;
            offset = 0;
            fetchData(false, false);
        } else if (id == R.id.llFilterOptions) {
            toggleFilterOptions();
        } else if (id == R.id.llFilters) {
            // clicks on the filter panel itself are consumed without action
        } else if (id == R.id.tvFromDate) {
            // The picker opens on the date already shown, or today if the field is empty or
            // unparsable. The To date, when present, is passed as the upper limit and -1 is passed
            // otherwise.
            Date now = DateUtils.getDateFromDisplayShortDate(tvFromDate.getText().toString());
            if (now == null) {
                now = new Date();
            }
            Date maxDay = DateUtils.getDateFromDisplayShortDate(tvToDate.getText().toString());
            new MyDatePickerDialog(getContext(), -1, maxDay != null ? maxDay.getTime() : -1, now.getTime(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // clear() first so the hour, minute and second fields are zero and only the
                    // chosen day is kept.
                    Calendar c = Calendar.getInstance();
                    c.clear();
                    c.set(Calendar.YEAR, year);
                    c.set(Calendar.MONTH, monthOfYear);
                    c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    tvFromDate.setText(DateUtils.getDisplayShortDate(c.getTime()));
                }
            }).show();
        } else if (id == R.id.tvToDate) {
            // Mirror of the From picker: the From date, when set, is passed as the lower limit.
            Date now = DateUtils.getDateFromDisplayShortDate(tvToDate.getText().toString());
            if (now == null) {
                now = new Date();
            }
            Date minDay = DateUtils.getDateFromDisplayShortDate(tvFromDate.getText().toString());
            new MyDatePickerDialog(getContext(), minDay != null ? minDay.getTime() : -1, -1, now.getTime(), new DatePickerDialog.OnDateSetListener() {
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
        } else if (id == R.id.rlNotifications) {
            // Opens notifications only when the activity reports no login is needed.
            if (!mActivity.isNeedToAskForLogin() && mActivity instanceof MainActivity) {
                ((MainActivity) mActivity).getFragmentUtils().pushFragment(new NotificationFragment(), true, true);
            }
        } else if (id == R.id.ivSearch) {
            toggleSearch();
        }


    }

    /**
     * Loads once: skipped when cities are already present or the network check fails. The response
     * is a bare JSON array of cities.
     */
    private void fetchCityList() {
        if ((cityList == null || cityList.size() == 0)
                && InternetUtils.checkAndShowAlert(getContext(), false)) {
            new CallWebServiceTask(getContext(), "setting/get_city", null, new OnResponseListener() {
                @Override
                public void onSuccess(String jsonData) {
                    try {
                        JSONArray jaData = new JSONArray(jsonData);
                        if (jaData != null && jaData.length() > 0) {
                            cityList = new ArrayList<>();
                            cityRecord = new ArrayList<>();
                            // Index 0 of cityList is the placeholder, so cityRecord sits one
                            // position behind it. fetchData matches the selection by name rather
                            // than by index, and with duplicate names the first match wins.
                            cityList.add("Select City");
                            for (int j = 0; j < jaData.length(); j++) {
                                JSONObject jo = jaData.getJSONObject(j);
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
     * Loads once, like the city list; it sends type 2 and reads the array under "categories" in
     * the response object.
     */
    private void fetchCategoryList() {
        if ((catList == null || catList.size() == 0)
                && InternetUtils.checkAndShowAlert(getContext(), false)) {
            List<Request> list = new ArrayList<>();
            list.add(new Request("type", "2", Request.TYPE.TEXT));

            new CallWebServiceTask(getContext(), "category/get_categories", list, new OnResponseListener() {
                @Override
                public void onSuccess(String jsonData) {
                    try {
                        JSONObject jObj = new JSONObject(jsonData);
                        JSONArray jaData = jObj.getJSONArray("categories");
                        if (jaData != null && jaData.length() > 0) {
                            catList = new ArrayList<>();
                            catRecord = new ArrayList<>();
                            catList.add("Select Category");
                            // The record list is replaced by the parse result, which may be null;
                            // in that case only the placeholder is listed.
                            catRecord = ApiConstants.parseCategories(jaData);
                            if (catRecord != null) {
                                for (int j = 0; j < catRecord.size(); j++) {
                                    catList.add(catRecord.get(j).getName());
                                }
                            }


                        }
                        if (catList != null) {
                            categoryAdapter = new ArrayAdapter<>(getActivity(), R.layout.custom_spinner, catList);
                            categoryAdapter.setDropDownViewResource(R.layout.custom_dropdown_spinner);
                            categorySpinner.setAdapter(categoryAdapter);
                        }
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
     * The selected state of the search icon is the search-mode flag, and each call flips it.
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
            // Clearing non-empty text runs the watcher, which reloads the unfiltered list when a
            // search had run. The length check keeps an already empty field from firing the
            // watcher again.
            if (edtSearch.length() > 0) {
                edtSearch.setText("");
            }
            ((MainActivity) mActivity).setTitleVisibility(View.VISIBLE);
            edtSearch.setVisibility(View.GONE);
        }
    }

    /**
     * The panel's visibility is the open/closed state. Closing shrinks scaleY from 1 to 0 over
     * 1000 ms and sets it GONE when done or cancelled.
     */
    private void toggleFilterOptions() {
        if (llFilterOptions.getVisibility() == View.VISIBLE) {
            ObjectAnimator closeAnimator = ObjectAnimator.ofFloat(llFilterOptions, "scaleY", 1f, 0f);
            closeAnimator.setDuration(1000);
            closeAnimator.setInterpolator(new LinearOutSlowInInterpolator());

            AnimatorSet set = new AnimatorSet();
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    // The dimmed backdrop is dropped at once so only the panel itself appears to
                    // shrink.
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

            set.play(closeAnimator);
            set.start();
        } else {
            // Opening pivots on the top-left corner so the panel grows downward. Scale is set to 0
            // before it becomes visible so it does not flash at full size, and the backdrop dims
            // only after the bounce ends or is cancelled.
            llFilterOptions.setPivotX(0);
            llFilterOptions.setPivotY(0);
            llFilterOptions.setScaleY(0);
            ObjectAnimator closeAnimator = ObjectAnimator.ofFloat(llFilterOptions, "scaleY", 0f, 1f);
            closeAnimator.setDuration(1000);
            closeAnimator.setInterpolator(new BounceInterpolator());

            AnimatorSet set = new AnimatorSet();
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    llFilterOptions.setVisibility(View.VISIBLE);
                    llFilterOptions.setBackgroundColor(Color.TRANSPARENT);
                }

                @Override
                public void onAnimationEnd(Animator animator) {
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
            set.play(closeAnimator);
            set.start();
        }
    }

    /**
     * Holds Event rows plus the base class's load-more footer, and shows ad events with their own
     * layout.
     */
    private class HomeListAdapter extends LoadMoreRecyclerBaseAdapter<RealmObject> {

        public HomeListAdapter(List<RealmObject> list) {
            super(list, listRecyclerView);
            DisplayMetrics dm = new DisplayMetrics();
            mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            setFooterTextColor(ContextCompat.getColor(getContext(), R.color.textBlack));

            // On reaching the end it shows a no-internet footer when offline and removes the
            // footer when the last page is known. Otherwise it fetches the next page at the
            // current offset, which fetchData appends.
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

            // Only Event items before the final adapter position get a type here: 1 for list_type
            // "ads", 0 otherwise. The final position and non-Event items use the base class type.
            if (position >= 0 && getItemList().size() > 0 && position < getItemCount() - 1) {
                if (getItem(position) instanceof Event) {
                    Event event = (Event) getItemList().get(position);
                    return "ads".equals(event.getList_type()) ? 1 : 0;
                } else {
                    return super.getItemViewType(position);
                }
            } else {
                return super.getItemViewType(position);
            }
        }

        @Override
        protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            // Type 1 inflates the ad layout; every other type uses the article layout.
            if (viewType == 1) {
                ViewGroup layout = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ads_list, parent, false);
                holder = new ADViewHolder(layout);
            } else {
                ViewGroup layout = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_article_list, parent, false);
                holder = new ViewHolder(layout);
            }
            return holder;
        }

        @Override
        protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            RealmObject realmObject = (RealmObject) getItem(position);
            // Binding is chosen by holder class, matching the type picked in getItemViewType.
            if (holder instanceof ViewHolder) {
                ((ViewHolder) holder).bindData(realmObject);
            } else if (holder instanceof ADViewHolder) {
                ((ADViewHolder) holder).bindData(realmObject);
            }
        }

        /**
         * Row for an ad event; tapping it opens business details for the event's bus id.
         */
        public class ADViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public CardView cvClick;
            public TextView tvTitle, tvRating;
            public RoundedImageView rivImage;
            public TextView tvDesc;

            public ADViewHolder(ViewGroup itemView) {
                super(itemView);

                cvClick = itemView.findViewById(R.id.my_fl_main);
                tvTitle = itemView.findViewById(R.id.my_tv_title);
                tvRating = itemView.findViewById(R.id.my_tv_rating);
                rivImage = itemView.findViewById(R.id.my_rl_iv_image);
                tvDesc = itemView.findViewById(R.id.my_tv_desc);
                cvClick.setOnClickListener(this);
            }

            public void bindData(RealmObject object) {
                if (object instanceof Event) {
                    Event event = (Event) object;
                    tvTitle.setText(event.getTitle());
                    // The description line is hidden when it is null or empty.
                    if (event.getDescription() != null && !event.getDescription().equals("")) {
                        tvDesc.setVisibility(View.VISIBLE);
                        tvDesc.setText(event.getDescription());
                    } else {
                        tvDesc.setVisibility(View.GONE);
                    }
                    tvRating.setText(event.getAvg_ratting() + "");
                    DisplayImageUtils.displayFillCoverImage(rivImage, event.getCoverImage());
                }
            }

            @Override
            public void onClick(View v) {
                // A holder can report NO_POSITION while its row is being removed or the data is
                // changing, so the tap is dropped then.
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION)
                    return;
                // The cast holds because ad holders are only created for Event items.
                Event event = (Event) HomeListAdapter.this.getItem(position);
                BusinessDetailsFragment fragment = new BusinessDetailsFragment();
                Bundle bundle = new Bundle();
                bundle.putLong("id_key", event.getBus_id());
                fragment.setArguments(bundle);
                if (mActivity instanceof MainActivity) {
                    ((MainActivity) mActivity).getFragmentUtils().pushFragment(fragment, true, true);
                }
            }
        }

        /**
         * Row for a regular event; tapping it opens event details, and a non-Event item shows an
         * "In Progress!" alert.
         */
        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public TextView tvTitle;
            public CardView cvMain;
            public RoundedImageView rivImage;
            public TextView tvRating, tvView, tvType;

            public ViewHolder(ViewGroup itemView) {
                super(itemView);
                tvTitle = itemView.findViewById(R.id.artist_tv_title);
                tvType = itemView.findViewById(R.id.artist_tv_type);
                cvMain = itemView.findViewById(R.id.artist_fl_main);
                tvRating = itemView.findViewById(R.id.artist_tv_rating);
                tvView = itemView.findViewById(R.id.artist_tv_view);
                rivImage = itemView.findViewById(R.id.artist_rl_iv_image);
                cvMain.setOnClickListener(this);
            }

            public void bindData(RealmObject realmObject) {
                if (realmObject instanceof Event) {
                    Event event = (Event) realmObject;
                    tvTitle.setText(event.getTitle());
                    tvView.setText(String.valueOf(event.getTotal_views()));
                    // A zero rating is written as the literal "0"; any other rating goes through
                    // String.valueOf.
                    if (event.getAvg_ratting() == 0){
                        tvRating.setText("0");
                    }

                    else {
                        tvRating.setText(String.valueOf(event.getAvg_ratting()));
                    }
                    // The category label is shown first-letter capitalised and hidden when the
                    // name is null or empty.
                    if (event.getCategory_name() != null && !event.getCategory_name().equals("")) {
                        tvType.setText(StringUtils.doCapitalFirstLetter(event.getCategory_name()));
                        tvType.setVisibility(View.VISIBLE);
                    } else {
                        tvType.setVisibility(View.GONE);
                    }
                    DisplayImageUtils.displayPhoto(rivImage, event.getCoverImage());
                }
            }

            @Override
            public void onClick(View view) {
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION)
                    return;
                RealmObject data = (RealmObject) adapter.getItem(position);
                if (data instanceof Event) {
                    Event event = (Event) data;
                    EventDetailsFragment detailsFragment = new EventDetailsFragment();
                    Bundle bundle = new Bundle();
                    bundle.putLong("id_key", event.getId());
                    detailsFragment.setArguments(bundle);
                    ((MainActivity) mActivity).getFragmentUtils().pushFragment(detailsFragment, true, true);
                } else {
                    AlertUtils.showSimpleAlert(getContext(), "In Progress!");
                }
            }
        }
    }

    /**
     * isRefresh reloads page 0 for the swipe gesture, and isSearch makes the response replace the
     * list. When detached or offline it returns at once without touching the footer or the refresh
     * spinner.
     */
    private void fetchData(final boolean isRefresh, final boolean isSearch) {

        if (!isDetached() && InternetUtils.isNetworkConnected(getContext())) {
            // The last known location is used as is; without one both coordinates are sent as "0".
            Location mLastLoc = SmartLocation.with(mActivity).location().getLastLocation();
            List<Request> list = new ArrayList<>();
            if (isRefresh) {
                // Load-more is turned off during a refresh so scrolling cannot start another page
                // fetch meanwhile. No progress footer is shown because the swipe indicator is
                // already visible.
                adapter.setEnableLoadMore(false);
                adId = "";
                list.add(new Request("Offset", "0", Request.TYPE.TEXT));
                list.add(new Request("Limit", String.valueOf(15), Request.TYPE.TEXT));
            } else {
                // Later pages send the bus ids of every ad row already listed. For example, ads
                // with bus ids 4 and 9 become "4,9".
                if (offset == 0) {
                    adId = "";
                } else {
                    adId = "";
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
                // A progress footer is shown while a first page or next page loads.
                adapter.updateFooter(LoadMoreFData.ViewType.PROGRESS, null);
                list.add(new Request("Offset", String.valueOf(offset), Request.TYPE.TEXT));
                list.add(new Request("Limit", String.valueOf(15), Request.TYPE.TEXT));
            }
            list.add(new Request("ads_id", adId, Request.TYPE.TEXT));
            Request lat = new Request("deLatitude", mLastLoc != null ? "" + mLastLoc.getLatitude() : "0", Request.TYPE.TEXT);
            Request lng = new Request("deLongitude", mLastLoc != null ? "" + mLastLoc.getLongitude() : "0", Request.TYPE.TEXT);
            list.add(lat);
            list.add(lng);
            list.add(new Request("user_id", "" + loginUser.getUserId(), Request.TYPE.TEXT));
            list.add(new Request("DistanceType", "" + loginUser.getDistanceType(), Request.TYPE.TEXT));
            list.add(new Request("iRadius", "" + customSeekBarDistance.getProgress(), Request.TYPE.TEXT));
            list.add(new Request("event_type", "custom", Request.TYPE.TEXT));

            // Each date is sent only when its field parses, and is converted with
            // DateUtils.getServerDate.
            Date fromDate = DateUtils.getDateFromDisplayShortDate(tvFromDate.getText().toString());
            if (fromDate != null) {
                list.add(new Request("start_time", "" + DateUtils.getServerDate(fromDate), Request.TYPE.TEXT));
            }
            Date toDate = DateUtils.getDateFromDisplayShortDate(tvToDate.getText().toString());
            if (toDate != null) {
                list.add(new Request("end_time", "" + DateUtils.getServerDate(toDate), Request.TYPE.TEXT));
            }

            // searchKey is always sent, as an empty string when the field is empty or missing.
            if (edtSearch != null && edtSearch.getText() != null && !StringUtils.isEmpty(edtSearch.getText().toString())) {
                list.add(new Request("searchKey", "" + edtSearch.getText().toString(), Request.TYPE.TEXT));
            } else {
                list.add(new Request("searchKey", "", Request.TYPE.TEXT));
            }

            // The placeholder counts as no filter. Otherwise the selected name is matched against
            // cityRecord, and cityID is added only when a match is found.
            if (citySpinner != null
                    && citySpinner.getSelectedItem() != null
                    && !citySpinner.getSelectedItem().toString().equals("Select City")) {
                long cityId = -1;
                if (cityRecord != null && cityRecord.size() > 0) {
                    for (int j = 0; j < cityRecord.size(); j++) {
                        if (cityRecord.get(j).getName().toString().equals(citySpinner.getSelectedItem().toString())) {
                            cityId = cityRecord.get(j).getId();
                            break;
                        }
                    }
                    if (cityId != -1) {
                        list.add(new Request("cityID", cityId + "", Request.TYPE.TEXT));
                    }
                }
            }
            // The same name-to-id lookup for the category, sent as category_id.
            if (categorySpinner != null
                    && categorySpinner.getSelectedItem() != null
                    && !categorySpinner.getSelectedItem().toString().equals("Select Category")) {
                long catId = -1;
                if (catRecord != null && catRecord.size() > 0) {
                    for (int j = 0; j < catRecord.size(); j++) {
                        if (catRecord.get(j).getName().toString().equals(categorySpinner.getSelectedItem().toString())) {
                            catId = catRecord.get(j).getId();
                            break;
                        }
                    }
                    if (catId != -1) {
                        list.add(new Request("category_id", catId + "", Request.TYPE.TEXT));
                    }
                }
            }

            String method = "event/lists ";
            LogM.e("Api Called: " + ((edtSearch != null) ? edtSearch.getText().toString() : "Null"));
            new CallWebServiceTask(getContext(), method, list, new OnResponseListener() {
                @Override
                public void onSuccess(String jsonData) {
                    try {
                        // The response is a JSON array of events. They are parsed into Realm
                        // inside a transaction opened here, which the finally block commits.
                        List<RealmObject> list = new ArrayList<>();
                        JSONArray jaRecords = new JSONArray(jsonData);
                        realm.beginTransaction();
                        if (jaRecords != null && jaRecords.length() > 0) {
                            list = ApiConstants.parseEvents(realm, jaRecords);
                            // Any non-empty page moves offset on by the page size of 15, whatever
                            // its row count.
                            isLast = false;
                            offset += 15;

                            adapter.setEnableLoadMore(true);
                            swipeRefreshLayout.setRefreshing(false);
                        } else {
                            adapter.setEnableLoadMore(false);
                            swipeRefreshLayout.setRefreshing(false);
                            isLast = true;
                        }

                        // A refresh drops the old rows only if new ones came back. A search always
                        // clears again, dropping rows added by any other response since the search
                        // started.
                        if (isRefresh && list.size() > 0) {
                            adapter.clearList();
                        }
                        if (isSearch) {
                            adapter.clearList();
                        }
                        // A short page is the last page: for example, 9 rows set isLast and turn
                        // off load-more even though offset still grew by 15.
                        if (list.size() < 15) {
                            adapter.setEnableLoadMore(false);
                            swipeRefreshLayout.setRefreshing(false);
                            isLast = true;
                        }
                        updateAdapter(list);
                    } catch (Exception e) {
                        // Any parse or binding failure is sent down the error path with code 400.
                        // The finally block still runs afterwards.
                        e.printStackTrace();
                        onError(400, "data not valid");
                    } finally {
                        // Commits whatever transaction is still open, on success or failure, so
                        // none is left open.
                        if (realm != null && !realm.isClosed() && realm.isInTransaction()) {
                            realm.commitTransaction();
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    // Load-more, which was disabled at the start of a refresh, is turned back on
                    // and the spinner stopped.
                    if (isRefresh) {
                        adapter.setEnableLoadMore(true);
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    if (isSearch) {
                        adapter.clearList();
                    }
                    // The footer is refreshed without adding rows. When the adapter then reports
                    // no rows, an alert is shown, and its button runs onBackPressed, which closes
                    // search mode or leaves the fragment.
                    updateAdapter(null);
                    if (adapter.getItemCount() <= 0) {
                        AlertUtils.showSimpleAlert(getContext(), getStringA(R.string.e_error_title), getStringA(R.string.e_unknown), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                onBackPressed();
                            }
                        });
                    }
                }
            }).execute();
        }
    }


    /**
     * Load-more follows isLast, and the given rows, if any, are appended. The footer is removed
     * when rows exist; otherwise it shows an empty-list or no-internet message.
     */
    private void updateAdapter(List<RealmObject> list) {
        adapter.setEnableLoadMore(!isLast);
        if (list != null) {
            adapter.addList(list);
        }
        if (adapter.getItemListCount() > 0) {
            adapter.updateFooter(LoadMoreFData.ViewType.NONE, null);
        } else {
            String msg;
            // The empty message depends on dataType: businesses, events, or offers for any other
            // value, including 0.
            if (dataType == BundleKey.DATA_BUSINESS) {
                msg = getStringA(R.string.no_business_available);
            } else if (dataType == BundleKey.DATA_EVENTS) {
                msg = getStringA(R.string.no_event_available);
            } else {
                msg = getStringA(R.string.no_offer_available);
            }
            String message = InternetUtils.isNetworkConnected(getContext()) ? msg : getStringA(R.string.e_no_internet);
            adapter.updateFooter(LoadMoreFData.ViewType.ERROR, message);
        }
    }
}
