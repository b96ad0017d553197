/*
 * Shows the logged-in user's event wishlist as a paged, pull-to-refresh list, fetched from the
 * "user/my_wishlists" service in pages of 15. startLoad creates the empty adapter and requests the
 * first page; pull-to-refresh resets paging and reloads, and the adapter's load-more callback
 * requests the next page until the end is reached. Each response is parsed into Realm objects
 * inside a Realm transaction, then handed to updateAdapter, which appends rows and picks the
 * footer. The fields offset and isLast carry the paging state between these calls. Tapping a row
 * opens the details screen that matches the row's type.
 */
package com.zenneren.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.zenneren.R;
import com.zenneren.activity.MainActivity;
import com.zenneren.api.ApiConstants;
import com.zenneren.api.Request;
import com.zenneren.realm.Business;
import com.zenneren.realm.Event;
import com.zenneren.realm.Offer;
import com.zenneren.recycle.LoadMoreFData;
import com.zenneren.recycle.LoadMoreRecyclerBaseAdapter;
import com.zenneren.recycle.OnLoadMoreListener;
import com.zenneren.recycle.SpacesItemDecoration;
import com.zenneren.tasks.CallWebServiceTask;
import com.zenneren.tasks.OnResponseListener;
import com.zenneren.utils.AlertUtils;
import com.zenneren.utils.DisplayImageUtils;
import com.zenneren.utils.InternetUtils;
import com.zenneren.utils.StringUtils;
import com.zenneren.widgets.CustomSeekBar;
import com.zenneren.widgets.ListRecyclerView;
import com.zenneren.widgets.MyTextView;

import io.realm.RealmObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Keeps the list views, the adapter and the paging state (offset, isLast) shared by the refresh
 * listener, fetchData and the adapter's load-more callback.
 */
public class EventWishlistFragment extends BaseFragment {

    private ListRecyclerView listRecyclerView;

    private SwipeRefreshLayout swipeRefreshLayout;

    private HomeListAdapter adapter;

    /**
     * Offset sent with the next load-more request; it goes back to 0 on refresh and grows by 15
     * after every non-empty page, so after two full pages it is 30.
     */
    private int offset = 0;

    private String lastSearch;

    private LinearLayout llFilterOptions;

    /**
     * Becomes true once the server returns an empty page or fewer than 15 rows; while true,
     * load-more shows no progress and sends no request.
     */
    private boolean isLast = false;

    /**
     * Comes from the fragment arguments; Bundle.getInt gives 0 when the key is absent.
     */
    private int dataType;

    private MyTextView tvFromDate, tvToDate, tvDistanceTypeStart, tvDistanceTypeEnd;

    private CustomSeekBar customSeekBarDistance;

    /**
     * When offline, only the spinner is stopped, because fetchData would return without ever
     * clearing it.
     */
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (!InternetUtils.isNetworkConnected(getContext())) {
                swipeRefreshLayout.setRefreshing(false);
                return;
            }
            // fetchData sends offset 0 for a refresh whatever this field holds; resetting it here
            // makes onSuccess advance it to 15, so the next load-more asks for the second page and
            // not a later one.
            offset = 0;
            fetchData(true, false);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    public void loadBundleExtras(Bundle extra) {
        super.loadBundleExtras(extra);
        dataType = extra.getInt("data_type_key");
    }

    @Override
    public void onDestroyPop() {
        super.onDestroyPop();
        // Clears the remembered search text once the fragment is popped.
        lastSearch = null;
    }

    @Override
    protected void initObjects() {
        llFilterOptions = (LinearLayout) findViewById(R.id.llFilterOptions);
        // The filter panel starts hidden; the click listeners on the filter and search controls go
        // to the empty onClick below.
        llFilterOptions.setVisibility(View.GONE);
        llFilterOptions.setOnClickListener(this);

        findViewById(R.id.llFilters).setOnClickListener(this);
        findViewById(R.id.btnReset).setOnClickListener(this);
        findViewById(R.id.btnSearch).setOnClickListener(this);

        findViewById(R.id.llSpinner).setVisibility(View.VISIBLE);
        findViewById(R.id.llCategorySpinner).setVisibility(View.VISIBLE);

        findViewById(R.id.fragment_home_bg).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.article_white_bg));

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
        // Row size changes do not resize the RecyclerView itself, which lets it skip a relayout
        // when items change.
        listRecyclerView.setHasFixedSize(true);

        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        listRecyclerView.setItemAnimator(itemAnimator);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        listRecyclerView.setLayoutManager(mLayoutManager);

        // Puts a 10dp gap around each card.
        listRecyclerView.addItemDecoration(new SpacesItemDecoration(getResources().getDimensionPixelOffset(R.dimen.dp_10)));
    }

    @Override
    protected void startLoad() {
        // Distance labels and the seek bar suffix use the logged-in user's distance unit; the bar
        // runs from 0 to 100 and starts at 0.
        tvDistanceTypeStart.setText(loginUser.getDistanceType());
        tvDistanceTypeEnd.setText(loginUser.getDistanceType());
        int padding = getResources().getDimensionPixelOffset(R.dimen.dp_30);
        customSeekBarDistance.setLeftPadding(padding);
        customSeekBarDistance.setRightPadding(padding);
        customSeekBarDistance.setPostfix(loginUser.getDistanceType());
        customSeekBarDistance.setMax(100);
        customSeekBarDistance.setProgress(0);
        // The adapter is created here, not in initObjects, so fetchData, which uses it, must not
        // run before startLoad.
        adapter = new HomeListAdapter(new ArrayList<RealmObject>());
        listRecyclerView.setAdapter(adapter);
        fetchData(false, false);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Loads one page; isRefresh restarts from offset 0 and replaces the rows, isSearch also clears
     * rows first, and otherwise the page is appended.
     */
    private void fetchData(final boolean isRefresh, final boolean isSearch) {

        // Returns without touching the footer or spinner, so offline callers update the UI
        // themselves, as the refresh listener and onLoadMore do.
        if (isDetached() || !InternetUtils.isNetworkConnected(getContext())) {
            return;
        }

        List<Request> requests = new ArrayList<>();
        // A refresh turns off load-more while its request runs, so scrolling cannot start a second
        // page request at the same time; a normal load shows the progress footer and sends the
        // current offset.
        if (isRefresh) {
            adapter.setEnableLoadMore(false);
            requests.add(new Request("Offset", "0", Request.TYPE.TEXT));
            requests.add(new Request("Limit", "15", Request.TYPE.TEXT));
        } else {
            adapter.updateFooter(LoadMoreFData.ViewType.PROGRESS, null);
            requests.add(new Request("Offset", offset + "", Request.TYPE.TEXT));
            requests.add(new Request("Limit", "15", Request.TYPE.TEXT));
        }
        // The user id and the fixed type "event" restrict the wishlist to this user's events.
        requests.add(new Request("user_id", loginUser.getUserId() + "", Request.TYPE.TEXT));
        requests.add(new Request("type", "event", Request.TYPE.TEXT));
        String method = "user/my_wishlists";
        new CallWebServiceTask(getContext(), method, requests, new OnResponseListener() {
            @Override
            public void onSuccess(String jsonData) {
                try {
                    List<RealmObject> list = null;
                    JSONArray joData = new JSONArray(jsonData);
                    // The transaction is opened before parsing so parseEvents can write into
                    // Realm; it is cancelled in the catch block or committed in the finally block.
                    realm.beginTransaction();
                    if (joData != null && joData.length() > 0) {
                        list = ApiConstants.parseEvents(realm, joData);
                        isLast = false;
                        // The offset step matches the Limit of 15: a page of 15 rows read at
                        // offset 0 makes the next request use offset 15.
                        offset += 15;
                        adapter.setEnableLoadMore(true);
                        swipeRefreshLayout.setRefreshing(false);
                    } else {
                        // An empty array marks the end of the list: load-more is turned off and
                        // the spinner stops.
                        adapter.setEnableLoadMore(false);
                        swipeRefreshLayout.setRefreshing(false);
                        isLast = true;
                    }
                    // A refresh replaces the old rows, so an empty refresh leaves an empty list.
                    if (isRefresh) adapter.clearList();

                    // A search result replaces the current rows the same way a refresh does.
                    if (isSearch) adapter.clearList();

                    // A short page is the last one: 7 rows returned sets isLast and turns off
                    // load-more, and those 7 rows are still added below.
                    if (list != null && list.size() < 15) {
                        adapter.setEnableLoadMore(false);
                        swipeRefreshLayout.setRefreshing(false);
                        isLast = true;
                    }
                    updateAdapter(list);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any parse or Realm failure cancels the open transaction first, so the
                    // finally block finds nothing to commit, and the failure is then reported
                    // through onError with code 400.
                    if (realm != null && !realm.isClosed() && realm.isInTransaction())
                        realm.cancelTransaction();
                    onError(400, "data not valid");
                } finally {
                    // The transaction opened before parsing is committed here when it is still
                    // open, as long as the realm is still open.
                    if (realm != null && !realm.isClosed() && realm.isInTransaction())
                        realm.commitTransaction();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                // A failed refresh empties the list and re-enables load-more so the user can
                // scroll or pull to try again.
                if (isRefresh) {
                    adapter.clearList();
                    adapter.setEnableLoadMore(true);
                    swipeRefreshLayout.setRefreshing(false);
                }

                if (isSearch) adapter.clearList();

                // Passing null adds no rows but still resets load-more from isLast and sets the
                // footer.
                updateAdapter(null);
                // The alert appears only when no rows are shown; its button leaves the screen
                // through onBackPressed.
                if (adapter.getItemCount() <= 0)
                    AlertUtils.showSimpleAlert(getContext(), getStringA(R.string.e_error_title), getStringA(R.string.e_unknown), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onBackPressed();
                        }
                    });
            }
        }).execute();
    }


    /**
     * Load-more stays on only while isLast is false; with rows the footer is hidden, with none it
     * shows the no-events text, or the no-internet text if the device is offline at that moment.
     */
    private void updateAdapter(List<RealmObject> list) {
        adapter.setEnableLoadMore(!isLast);
        if (list != null) adapter.addList(list);
        if (adapter.getItemListCount() > 0)
            adapter.updateFooter(LoadMoreFData.ViewType.NONE, null);
        else {
            String noData = getStringA(R.string.no_event_available);
            String s = InternetUtils.isNetworkConnected(getContext()) ? noData : getStringA(R.string.e_no_internet);
            adapter.updateFooter(LoadMoreFData.ViewType.ERROR, s);
        }
    }

    /**
     * Uses the base class for the load-more footer and scroll callback, and renders every row with
     * the article card layout.
     */
    private class HomeListAdapter extends LoadMoreRecyclerBaseAdapter<RealmObject> {

        public HomeListAdapter(List<RealmObject> list) {
            super(list, listRecyclerView);
            DisplayMetrics displaymetrics = new DisplayMetrics();
            mActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            setFooterTextColor(ContextCompat.getColor(EventWishlistFragment.this.getContext(), R.color.textBlack));
            // Called by the base adapter when the list is scrolled to its end; with no network it
            // shows the no-internet footer and does not request a page.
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
        protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            // Each row inflates item_article_list into the parent without attaching it, as
            // RecyclerView requires.
            ViewGroup view = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_article_list, parent, false);
            return new ViewHolder(view);
        }

        @Override
        protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Looks up the item at the position given by the base adapter and lets the holder fill
            // the card from it.
            RealmObject realmObject = getItem(position);
            ((ViewHolder) holder).bindData(realmObject);
        }

        /**
         * Holds the card's views and opens the details screen when the card is tapped.
         */
        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public TextView tvTitle, tvType, tvView;
            public CardView cvMain;
            public TextView tvRating;
            public RoundedImageView rivImage;

            public ViewHolder(ViewGroup itemView) {
                super(itemView);
                tvTitle = (TextView) itemView.findViewById(R.id.artist_tv_title);
                tvType = (TextView) itemView.findViewById(R.id.artist_tv_type);
                cvMain = (CardView) itemView.findViewById(R.id.artist_fl_main);
                tvRating = (TextView) itemView.findViewById(R.id.artist_tv_rating);
                tvView = (TextView) itemView.findViewById(R.id.artist_tv_view);
                rivImage = (RoundedImageView) itemView.findViewById(R.id.artist_rl_iv_image);
                cvMain.setOnClickListener(this);
            }

            /**
             * Fills the card by runtime type: Event sets title, views, rating, category and cover,
             * while Business and Offer set only title, capitalised type and cover.
             */
            public void bindData(RealmObject realmObject) {
                if (realmObject instanceof Event) {
                    Event event = ((Event) realmObject);
                    tvTitle.setText(event.getTitle());
                    tvView.setText(String.valueOf(event.getTotal_views()));
                    // A rating of 0.0 is shown as "0", not "0.0"; any other value, such as 4.5, is
                    // shown with String.valueOf.
                    if (event.getAvg_ratting() == 0.0) {
                        tvRating.setText("0");
                    } else
                        tvRating.setText(String.valueOf(event.getAvg_ratting()));
                    // The category label is shown capitalised, and is hidden when the name is null
                    // or an empty string.
                    if (event.getCategory_name() != null && !event.getCategory_name().equals("")) {
                        tvType.setText(StringUtils.doCapitalFirstLetter(event.getCategory_name()));
                        tvType.setVisibility(View.VISIBLE);
                    } else {
                        tvType.setVisibility(View.GONE);
                    }
                    DisplayImageUtils.displayPhoto(rivImage, event.getCoverImage());
                } else if (realmObject instanceof Business) {
                    Business business = ((Business) realmObject);
                    tvTitle.setText(business.getTitle());
                    tvType.setText(StringUtils.doCapitalFirstLetter(business.getType()));
                    DisplayImageUtils.displayPhoto(rivImage, business.getCoverImage());
                } else if (realmObject instanceof Offer) {
                    Offer object = ((Offer) realmObject);
                    tvTitle.setText(object.getTitle());
                    tvType.setText(StringUtils.doCapitalFirstLetter(object.getType()));
                    DisplayImageUtils.displayPhoto(rivImage, object.getCoverImage());
                }
            }

            @Override
            public void onClick(View view) {
                // NO_POSITION means the row is being removed or the layout is pending, so there is
                // no item to open.
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION)
                    return;
                // The item is read through the fragment's adapter field at the current adapter
                // position.
                RealmObject data = adapter.getItem(position);
                if (data instanceof Event) {
                    Event event = ((Event) data);
                    EventDetailsFragment detailsFragment = new EventDetailsFragment();
                    Bundle bundle = new Bundle();
                    // Each details fragment receives the clicked item's id under "id_key" and is
                    // pushed through MainActivity's fragment helper.
                    bundle.putLong("id_key", event.getId());
                    detailsFragment.setArguments(bundle);
                    ((MainActivity) mActivity).getFragmentUtils().pushFragment(detailsFragment, true, true);
                } else if (data instanceof Business) {
                    Business business = ((Business) data);
                    BusinessDetailsFragment detailsFragment = new BusinessDetailsFragment();
                    Bundle bundle = new Bundle();
                    bundle.putLong("id_key", business.getId());
                    detailsFragment.setArguments(bundle);
                    ((MainActivity) mActivity).getFragmentUtils().pushFragment(detailsFragment, true, true);
                } else if (data instanceof Offer) {
                    Offer offer = ((Offer) data);
                    OfferDetailsFragment detailsFragment = new OfferDetailsFragment();
                    Bundle bundle = new Bundle();
                    bundle.putLong("id_key", offer.getId());
                    detailsFragment.setArguments(bundle);
                    ((MainActivity) mActivity).getFragmentUtils().pushFragment(detailsFragment, true, true);
                } else {
                    // Any other item type shows a plain alert instead of opening a screen.
                    String eventDetailTitle = "In Progress!";
                    AlertUtils.showSimpleAlert(getContext(), eventDetailTitle);
                }
            }
        }
    }

}
