/*
 * Shows a two-column staggered grid of events, businesses and offers, loaded page by page from the
 * "business/home" endpoint. It has pull-to-refresh, a load-more footer and a collapsible filter
 * panel with a date range and a distance seek bar. startLoad builds the adapter and starts the
 * first fetch. The Search and Reset buttons, the swipe refresh and the adapter's load-more
 * listener all call fetchData, which shares isLast and offset with updateAdapter to decide whether
 * more pages remain. A Realm listener on the logged-in user updates the notification badge;
 * startLoad adds it and onDestroyPop removes it.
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
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.zenneren.R;
import com.zenneren.activity.MainActivity;
import com.zenneren.api.ApiConstants;
import com.zenneren.api.Request;
import com.zenneren.dialog.MyDatePickerDialog;
import com.zenneren.realm.Business;
import com.zenneren.realm.Event;
import com.zenneren.realm.LoginUser;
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
import com.zenneren.utils.StringUtils;
import com.zenneren.widgets.CustomSeekBar;
import com.zenneren.widgets.ListRecyclerView;
import com.zenneren.widgets.MyTextView;

import io.nlopez.smartlocation.SmartLocation;
import io.realm.RealmChangeListener;
import io.realm.RealmObject;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment {

    private LinearLayout llFilterOptions;
    private MyTextView tvFromDate, tvToDate, tvDistanceTypeStart, tvDistanceTypeEnd, tvNotifications;
    private CustomSeekBar customSeekBarDistance;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListRecyclerView listRecyclerView;

    private HomeListAdapter adapter;
    /**
     * True once the server reports is_last == 1 or offline records were loaded; updateAdapter and
     * the load-more listener read it to stop paging.
     */
    private boolean isLast;
    /**
     * Next page position as returned in the response's "offset" field; Reset and Search set it to
     * 0, and non-refresh fetches send it as "Offset".
     */
    private int offset;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void initObjects() {

        llFilterOptions = (LinearLayout) findViewById(R.id.llFilterOptions);
        // The panel starts hidden, and toggleFilterOptions picks the direction of its animation
        // from this visibility.
        llFilterOptions.setVisibility(View.GONE);
        // A tap on the panel itself closes it again through toggleFilterOptions.
        llFilterOptions.setOnClickListener(this);

        // The llFilters case in onClick does nothing.
        findViewById(R.id.llFilters).setOnClickListener(this);
        findViewById(R.id.btnReset).setOnClickListener(this);
        findViewById(R.id.btnSearch).setOnClickListener(this);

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
        // Two vertical columns; together with bindHeight giving tiles different image heights,
        // this produces the staggered layout.
        final StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        listRecyclerView.setLayoutManager(gridLayoutManager);
        listRecyclerView.addItemDecoration(new SpacesItemDecoration(getResources().getDimensionPixelOffset(R.dimen.dp_10)));
    }

    @Override
    protected void updateToolbar() {
        super.updateToolbar();

        if (mActivity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) mActivity;
            mainActivity.updateTitle(getString(R.string.home));

            // A fresh menu view is inflated on every toolbar update, so tvNotifications always
            // points at the badge currently shown and the change listener updates that one.
            LinearLayout layout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.menu_home, null, false);
            layout.findViewById(R.id.rlNotifications).setOnClickListener(this);
            layout.findViewById(R.id.ivFilter).setOnClickListener(this);
            tvNotifications = (MyTextView) layout.findViewById(R.id.tvNotifications);
            if (loginUser != null) {
                // The badge shows only for a positive count; with no logged-in user it stays
                // hidden.
                tvNotifications.setVisibility(loginUser.getNotificationCount() > 0 ? View.VISIBLE : View.GONE);
                tvNotifications.setText(StringUtils.shortCount(loginUser.getNotificationCount()));
            } else {
                tvNotifications.setVisibility(View.GONE);
            }

            mainActivity.updateToolbarOptions(layout);
        }
    }

    @Override
    public void onDestroyPop() {
        if (loginUser != null && mLoginUserChangeListener != null) {
            // Removed here so the badge is no longer updated once the fragment is popped.
            loginUser.removeChangeListener(mLoginUserChangeListener);
        }
        super.onDestroyPop();
    }

    @Override
    protected void startLoad() {
        // startLoad dereferences loginUser without a null check, so a logged-in user must be set
        // before it runs.
        loginUser.addChangeListener(mLoginUserChangeListener);
        tvDistanceTypeStart.setText(loginUser.getDistanceType());
        tvDistanceTypeEnd.setText(loginUser.getDistanceType());
        final int padding = getResources().getDimensionPixelOffset(R.dimen.dp_30);
        customSeekBarDistance.setLeftPadding(padding);
        customSeekBarDistance.setRightPadding(padding);
        customSeekBarDistance.setPostfix(loginUser.getDistanceType());
        // Radius runs 0..100 in the user's distance type and starts at 0; fetchData sends the
        // progress as "iRadius".
        customSeekBarDistance.setMax(100);
        customSeekBarDistance.setProgress(0);

        // The adapter is created empty here rather than in initObjects, and every fetch adds pages
        // to it.
        adapter = new HomeListAdapter(new ArrayList<RealmObject>());
        listRecyclerView.setAdapter(adapter);

        // First page as a non-refresh load, so it uses offset 0 and shows the progress footer.
        fetchData(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlNotifications:
                // Opens notifications only when no login prompt is needed and the host is
                // MainActivity.
                if (!mActivity.isNeedToAskForLogin() && mActivity instanceof MainActivity) {
                    ((MainActivity) mActivity).getFragmentUtils().pushFragment(new NotificationFragment(), true, true);
                }
                break;

            case R.id.ivFilter:
                toggleFilterOptions();
                break;

            case R.id.btnReset:
                // Reset clears both dates and the radius, then reloads from offset 0; unlike
                // Search it leaves the panel as it is.
                tvFromDate.setText("");
                tvToDate.setText("");
                customSeekBarDistance.setProgress(0);
                adapter.clearList();
                isLast = false;
                offset = 0;
                fetchData(false);
                break;

            case R.id.btnSearch:
                // Search closes the panel, then discards the loaded pages and reloads from offset
                // 0 with the current filters.
                toggleFilterOptions();
                adapter.clearList();
                isLast = false;
                offset = 0;
                fetchData(false);
                break;

            case R.id.llFilterOptions:
                toggleFilterOptions();
                break;

            case R.id.llFilters:
                break;

            case R.id.tvFromDate:
                // The picker opens on the date already in the field, or today if it does not
                // parse; the to-date, when set, is its upper limit, otherwise -1 is passed.
                Date defaultDate = DateUtils.getDateFromDisplayShortDate(tvFromDate.getText().toString());
                if (defaultDate == null) defaultDate = new Date();
                Date maxDate = DateUtils.getDateFromDisplayShortDate(tvToDate.getText().toString());
                MyDatePickerDialog dpd = new MyDatePickerDialog(getContext(), -1, maxDate != null ? maxDate.getTime() : -1, defaultDate.getTime(),
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                // hide time.
                                Calendar calendar = Calendar.getInstance();
                                // clear() zeroes the time fields as well, so the stored value is
                                // midnight of the chosen day; monthOfYear is zero-based like
                                // Calendar.MONTH, so it is used as given (March arrives as 2).
                                calendar.clear();
                                calendar.set(Calendar.YEAR, year);
                                calendar.set(Calendar.MONTH, monthOfYear);
                                calendar.set(Calendar.DATE, dayOfMonth);

                                tvFromDate.setText(DateUtils.getDisplayShortDate(calendar.getTime()));
                            }
                        });
                dpd.show();
                break;

            case R.id.tvToDate:
                Date defaultDate1 = DateUtils.getDateFromDisplayShortDate(tvToDate.getText().toString());
                if (defaultDate1 == null) defaultDate1 = new Date();
                // The mirror of the from-date picker: the from-date, when set, is passed as the
                // lower limit.
                Date minDate = DateUtils.getDateFromDisplayShortDate(tvFromDate.getText().toString());
                MyDatePickerDialog dpd1 = new MyDatePickerDialog(getContext(), minDate != null ? minDate.getTime() : -1, -1, defaultDate1.getTime(),
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                // hide time.
                                Calendar calendar = Calendar.getInstance();
                                calendar.clear();
                                calendar.set(Calendar.YEAR, year);
                                calendar.set(Calendar.MONTH, monthOfYear);
                                calendar.set(Calendar.DATE, dayOfMonth);

                                tvToDate.setText(DateUtils.getDisplayShortDate(calendar.getTime()));
                            }
                        });
                dpd1.show();
                break;
        }
    }

    private void toggleFilterOptions() {
        // Visible means collapse: scaleY goes from 1 to 0 over 1000 ms, and the panel becomes GONE
        // when the animation ends or is cancelled.
        if (llFilterOptions.getVisibility() == View.VISIBLE) {
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(llFilterOptions, "scaleY", 1.0f, 0.0f);
            scaleY.setDuration(1000);
            scaleY.setInterpolator(new LinearOutSlowInInterpolator());

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The dim background is removed at once so that only the shrinking content is
                    // animated.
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
            animatorSet.play(scaleY);
            animatorSet.start();
        } else {
            // Pivot at the top-left so the panel grows downward from its top edge.
            llFilterOptions.setPivotX(0);
            llFilterOptions.setPivotY(0);
            // Scale is set to 0 before the start callback makes the panel VISIBLE, so it never
            // appears at full size for a frame.
            llFilterOptions.setScaleY(0.0f);

            ObjectAnimator scaleY = ObjectAnimator.ofFloat(llFilterOptions, "scaleY", 0.0f, 1.0f);
            scaleY.setDuration(1000);
            scaleY.setInterpolator(new BounceInterpolator());
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    llFilterOptions.setVisibility(View.VISIBLE);
                    llFilterOptions.setBackgroundColor(Color.TRANSPARENT);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The dim background is applied only after the bounce finishes, or when the
                    // animation is cancelled.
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
            animatorSet.play(scaleY);
            animatorSet.start();
        }
    }

    private void fetchData(final boolean isRefresh) {

        if (!InternetUtils.isNetworkConnected(getContext())) {
            AlertUtils.showErrorToast(getContext(), getString(R.string.w_no_internet));

            // When offline, a non-refresh load shows every locally stored Event and Business
            // record in place of the current items as the last page, so load-more stops. A
            // refresh shows the toast and stops the spinner.
            if (!isRefresh) {
                // refreshing false, first time / pagination
                List<RealmObject> list = new ArrayList<>();
                RealmResults<Event> listEvent = realm.where(Event.class).findAll();
                list.addAll(listEvent);
                RealmResults<Business> listBusiness = realm.where(Business.class).findAll();
                list.addAll(listBusiness);
                isLast = true;
                adapter.clearList();
                updateAdapter(list);
            } else {
                // An offline refresh leaves the list untouched and only stops the spinner.
                swipeRefreshLayout.setRefreshing(false);
            }
        } else {

            // The last known location may be null, for example before any fix; then "0" is sent
            // for both coordinates.
            Location mLastLoc = SmartLocation.with(mActivity).location().getLastLocation();
            List<Request> requests = new ArrayList<>();
            if (isRefresh) {
                // A refresh turns off load-more while its request is running and always asks for
                // offset 0; the stored offset changes only if the response has records.
                adapter.setEnableLoadMore(false);
                requests.add(new Request("Offset", "0", Request.TYPE.TEXT));
                requests.add(new Request("Limit", "15", Request.TYPE.TEXT));
            } else {
                // A page load shows the progress footer and asks for 15 records from the stored
                // offset.
                adapter.updateFooter(LoadMoreFData.ViewType.PROGRESS, null);
                requests.add(new Request("Offset", offset + "", Request.TYPE.TEXT));
                requests.add(new Request("Limit", "15", Request.TYPE.TEXT));
            }

            requests.add(new Request("deLatitude", mLastLoc != null ? mLastLoc.getLatitude() + "" : "0", Request.TYPE.TEXT));
            requests.add(new Request("deLongitude", mLastLoc != null ? mLastLoc.getLongitude() + "" : "0", Request.TYPE.TEXT));
            requests.add(new Request("user_id", loginUser.getUserId() + "", Request.TYPE.TEXT));
            requests.add(new Request("DistanceType", loginUser.getDistanceType() + "", Request.TYPE.TEXT));
            // Progress 0 is sent as is when the seek bar was not moved.
            requests.add(new Request("iRadius", customSeekBarDistance.getProgress() + "", Request.TYPE.TEXT));

            // Each date is sent only when its field parses to a Date, in the server format from
            // DateUtils.
            Date fromDate = DateUtils.getDateFromDisplayShortDate(tvFromDate.getText().toString());
            if (fromDate != null) {
                requests.add(new Request("start_date", DateUtils.getServerDate(fromDate) + "", Request.TYPE.TEXT));
            }

            Date toDate = DateUtils.getDateFromDisplayShortDate(tvToDate.getText().toString());
            if (toDate != null) {
                requests.add(new Request("end_date", DateUtils.getServerDate(toDate) + "", Request.TYPE.TEXT));
            }

            CallWebServiceTask task = new CallWebServiceTask(getContext(), "business/home", requests, new OnResponseListener() {

                @Override
                public void onSuccess(String jsonData) {

                    try {
                        JSONObject joData = new JSONObject(jsonData);

                        // The transaction is open before parsing so parseHomeData can write
                        // records into Realm. If an exception occurs, the catch cancels it before
                        // finally runs, so finally commits only when the parse succeeded.
                        realm.beginTransaction();
                        if (offset <= 0) {
                            // refresh
                        }

                        List<RealmObject> list = null;
                        JSONArray jaRecords = joData.optJSONArray("records");
                        // list stays null when "records" is missing or empty, and then
                        // updateAdapter adds nothing.
                        if (jaRecords != null && jaRecords.length() > 0) {
                            list = ApiConstants.parseHomeData(realm, jaRecords);
                        }

                        if (isRefresh) {
                            // On refresh, old items and paging state are replaced only when
                            // records arrived; an empty refresh keeps the current list, isLast and
                            // offset.
                            if (list != null && list.size() > 0) {
                                adapter.clearList();
                                isLast = joData.optInt("is_last") == 1;
                                offset = joData.optInt("offset");
                            }

                            // Load-more is turned on here, but updateAdapter then sets it again to
                            // !isLast.
                            adapter.setEnableLoadMore(true);
                            swipeRefreshLayout.setRefreshing(false);
                        } else {
                            // A page load always takes both values from the response; optInt gives
                            // 0 for a missing key, which means not last and offset 0.
                            isLast = joData.optInt("is_last") == 1;
                            offset = joData.optInt("offset");
                        }

                        updateAdapter(list);

                    } catch (Exception e) {
                        e.printStackTrace();
                        if (realm != null && !realm.isClosed() && realm.isInTransaction()) {
                            realm.cancelTransaction();
                        }
                        // A parse failure is reported as error 400 and follows the same path as a
                        // failed request.
                        onError(400, "data not valid");

                    } finally {
                        if (realm != null && !realm.isClosed() && realm.isInTransaction()) {
                            realm.commitTransaction();
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    // A failed refresh stops the spinner and turns load-more back on before the
                    // footer is updated.
                    if (isRefresh) {
                        adapter.setEnableLoadMore(true);
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    // With no new items this only recomputes the footer: it is cleared if items
                    // remain, otherwise an error message is shown.
                    updateAdapter(null);
                    // When the adapter reports no items at all, an alert is shown and its button
                    // leaves the screen through onBackPressed.
                    if (adapter.getItemCount() <= 0) {
                        AlertUtils.showSimpleAlert(getContext(), getString(R.string.e_error_title), getString(R.string.e_unknown), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onBackPressed();
                            }
                        });
                    }
                }
            });
            task.execute();
        }
    }

    private void updateAdapter(List<RealmObject> list) {

        // Load-more stays enabled only while more pages remain.
        adapter.setEnableLoadMore(!isLast);
        if (list != null) {
            adapter.addList(list);
        }

        if (adapter.getItemListCount() > 0) {
            adapter.updateFooter(LoadMoreFData.ViewType.NONE, null);
        } else {
            String emptyMessage;
            // Connectivity is checked again here, so the empty message reflects the state at
            // display time, not the state when the fetch started.
            if (InternetUtils.isNetworkConnected(mActivity)) {
                emptyMessage = "No data found";
            } else {
                emptyMessage = getString(R.string.e_no_internet);
            }
            adapter.updateFooter(LoadMoreFData.ViewType.ERROR, emptyMessage);
        }
    }

    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            fetchData(true);
        }
    };

    private RealmChangeListener<LoginUser> mLoginUserChangeListener = new RealmChangeListener<LoginUser>() {
        @Override
        public void onChange(LoginUser element) {
            // Only the badge visibility follows changes; the count text keeps the value set in
            // updateToolbar. It reads the field loginUser rather than the element passed in.
            tvNotifications.setVisibility(loginUser.getNotificationCount() > 0 ? View.VISIBLE : View.GONE);
        }
    };

    /**
     * Paging adapter over a mixed list of Event, Business and Offer records shown as grid tiles.
     */
    private class HomeListAdapter extends LoadMoreRecyclerBaseAdapter<RealmObject> {

        private int minHeight, maxHeight;

        public HomeListAdapter(List<RealmObject> list) {
            super(list, listRecyclerView);

            DisplayMetrics metrics = new DisplayMetrics();
            mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // Image heights are fractions of the screen width: on a 1080 px wide screen that is
            // 324 px short and 540 px tall.
            minHeight = Math.round(metrics.widthPixels * 0.30f);
            maxHeight = Math.round(metrics.widthPixels * 0.50f);

            setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    // Fetches the next page unless the last one has arrived; otherwise it only
                    // clears the footer.
                    if (!isLast) {
                        fetchData(false);
                    } else {
                        updateFooter(LoadMoreFData.ViewType.NONE, null);
                    }
                }
            });
        }

        @Override
        protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            // One tile layout serves all three record types; bindData fills it according to the
            // item's class.
            final ViewGroup view = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_list, parent, false);
            ViewHolder vh = new ViewHolder(view);
            return vh;
        }

        @Override
        protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {

            // Text and image are bound first, then bindHeight sets the image height for this
            // position.
            final RealmObject realmObject = getItem(position);

            ((ViewHolder) holder).bindData(realmObject);
            ((ViewHolder) holder).bindHeight(position);
        }

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public TextView tvTitle, tvType;
            public RoundedImageView rivImage;
            public ImageView ivLike, ivShare, ivWishlist;

            public ViewHolder(ViewGroup itemView) {
                super(itemView);
                tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
                tvType = (TextView) itemView.findViewById(R.id.tvType);

                rivImage = (RoundedImageView) itemView.findViewById(R.id.rivImage);

                ivLike = (ImageView) itemView.findViewById(R.id.ivLike);
                ivShare = (ImageView) itemView.findViewById(R.id.ivShare);
                ivWishlist = (ImageView) itemView.findViewById(R.id.ivWishlist);

                itemView.setOnClickListener(this);
            }

            public void bindHeight(int position) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rivImage.getLayoutParams();
                // Only adapter position 1, the top of the second column, gets the short image and
                // every other tile the tall one, which offsets the two columns against each other.
                if (position == 1) {
                    layoutParams.height = minHeight;
                } else {
                    layoutParams.height = maxHeight;
                }
            }

            public void bindData(RealmObject realmObject) {

                // Only Event carries like, share and wishlist state; a reused tile of another kind
                // shows all three cleared.
                ivLike.setSelected(false);
                ivShare.setSelected(false);
                ivWishlist.setSelected(false);
                if (realmObject instanceof Event) {
                    Event event = (Event) realmObject;
                    // Only Event carries like, share and wishlist state; the Business and Offer
                    // branches set title, type and cover image only.
                    ivLike.setSelected(event.isLike());
                    ivShare.setSelected(event.isShare());
                    ivWishlist.setSelected(event.isWishlist());

                    tvTitle.setText(event.getTitle());
                    // The type text has its first letter capitalised through StringUtils.
                    tvType.setText(StringUtils.doCapitalFirstLetter(event.getType()));

                    // show image
                    DisplayImageUtils.displayPhoto(rivImage, event.getCoverImage());

                } else if (realmObject instanceof Business) {
                    Business business = (Business) realmObject;

                    tvTitle.setText(business.getTitle());
                    tvType.setText(StringUtils.doCapitalFirstLetter(business.getType()));

                    // show image
                    DisplayImageUtils.displayPhoto(rivImage, business.getCoverImage());

                } else if (realmObject instanceof Offer) {
                    Offer offer = (Offer) realmObject;

                    tvTitle.setText(offer.getTitle());
                    tvType.setText(StringUtils.doCapitalFirstLetter(offer.getType()));

                    // show image
                    DisplayImageUtils.displayPhoto(rivImage, offer.getCoverImage());
                }
            }

            @Override
            public void onClick(View v) {

                int position = getAdapterPosition();
                // NO_POSITION means the holder is no longer bound to an item, so the click is
                // ignored.
                if (position == RecyclerView.NO_POSITION)
                    return;

                // The item is read through the fragment's adapter field, then each record type
                // opens its own detail fragment.
                RealmObject data = adapter.getItem(position);
                if (data instanceof Event) {
                    // for event
                    Event event = (Event) data;

                    EventDetailsFragment detailsFragment = new EventDetailsFragment();
                    Bundle bundle = new Bundle();
                    // Only the record id is passed, under "id_key"; the host is cast to
                    // MainActivity without a type check.
                    bundle.putLong("id_key", event.getId());
                    detailsFragment.setArguments(bundle);
                    ((MainActivity) mActivity).getFragmentUtils().pushFragment(detailsFragment, true, true);

                } else if (data instanceof Business) {
                    // for business
                    Business business = (Business) data;

                    BusinessDetailsFragment detailsFragment = new BusinessDetailsFragment();
                    Bundle bundle = new Bundle();
                    bundle.putLong("id_key", business.getId());
                    detailsFragment.setArguments(bundle);
                    ((MainActivity) mActivity).getFragmentUtils().pushFragment(detailsFragment, true, true);

                } else if (data instanceof Offer) {
                    // for offer
                    Offer offer = (Offer) data;

                    OfferDetailsFragment detailsFragment = new OfferDetailsFragment();
                    Bundle bundle = new Bundle();
                    bundle.putLong("id_key", offer.getId());
                    detailsFragment.setArguments(bundle);
                    ((MainActivity) mActivity).getFragmentUtils().pushFragment(detailsFragment, true, true);
                }
            }
        }
    }
}
