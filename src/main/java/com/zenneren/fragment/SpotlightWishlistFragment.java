/*
 * Shows the logged-in user's spotlight wishlist as a paged list, loading 15 records per request
 * from the "user/my_wishlists" web method with type "spotlight". startLoad installs a fresh
 * adapter and asks for the first page. Pull-to-refresh resets the offset to zero and reloads. The
 * adapter's load-more listener asks for the next page while isLast is false. Each response is
 * parsed into Realm objects inside a transaction and passed to updateAdapter, which appends the
 * rows and sets the footer, and tapping a card opens a details fragment for that spotlight. The
 * offset, isLast and adapter fields are shared by these callbacks, and startLoad relies on
 * listRecyclerView already having been found by initObjects.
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
import com.zenneren.utils.StringUtils;
import com.zenneren.widgets.ListRecyclerView;

import io.realm.RealmObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class SpotlightWishlistFragment extends BaseFragment {

    /**
     * Position of the next page to request; it grows by 15 after every non-empty page and goes
     * back to 0 on refresh, so after the first two pages it is 30.
     */
    private int offset;
    /**
     * Becomes true once a page comes back empty or holds fewer than 15 rows; while it is true,
     * load-more only clears the footer instead of fetching.
     */
    private boolean isLast;
    private String lastSearch;
    private HomeListAdapter adapter;

    private SwipeRefreshLayout swipeRefreshLayout;
    private ListRecyclerView listRecyclerView;
    private LinearLayout llFilterOptions;

    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // fetchData returns silently when offline, so the spinner must be stopped here or it
            // would keep spinning.
            if (!InternetUtils.isNetworkConnected(getContext())) {
                swipeRefreshLayout.setRefreshing(false);
                return;
            }
            // Reset before fetching so that, after the refreshed first page succeeds, offset
            // becomes 15 and the next load-more continues from there.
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
    }

    @Override
    public void onDestroyPop() {
        super.onDestroyPop();
        lastSearch = null;
    }


    @Override
    protected void initObjects() {

        llFilterOptions = (LinearLayout) findViewById(R.id.llFilterOptions);
        llFilterOptions.setVisibility(View.GONE);
        llFilterOptions.setOnClickListener(this);
        findViewById(R.id.llFilters).setOnClickListener(this);
        findViewById(R.id.btnReset).setOnClickListener(this);
        findViewById(R.id.btnSearch).setOnClickListener(this);

        // The shared home layout is reused, so its spinner rows are shown while the date and
        // distance controls, which this list does not use, are hidden.
        findViewById(R.id.llSpinner).setVisibility(View.VISIBLE);
        findViewById(R.id.llCategorySpinner).setVisibility(View.VISIBLE);
        findViewById(R.id.fragment_home_bg).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.article_white_bg));
        findViewById(R.id.tvFromDate).setVisibility(View.GONE);
        findViewById(R.id.tvToDate).setVisibility(View.GONE);
        findViewById(R.id.customSeekBarDistanceMain).setVisibility(View.GONE);

        //noinspection ConstantConditions
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);

        listRecyclerView = (ListRecyclerView) findViewById(android.R.id.list);
        listRecyclerView.setHasFixedSize(true);
        listRecyclerView.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        listRecyclerView.setLayoutManager(linearLayoutManager);
        listRecyclerView.addItemDecoration(new SpacesItemDecoration(getResources().getDimensionPixelOffset(R.dimen.dp_10)));

    }

    @Override
    protected void startLoad() {
        // A new empty adapter is created on each start, so rows from an earlier load are dropped
        // before the first page arrives.
        adapter = new HomeListAdapter(new ArrayList<RealmObject>());
        listRecyclerView.setAdapter(adapter);
        fetchData(false, false);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * A refresh always sends Offset 0 and turns off load-more while the request runs; otherwise a
     * progress footer is shown and the current offset is sent. Nothing happens when the fragment
     * is detached or offline, so any spinner a caller started must be stopped by that caller.
     */
    private void fetchData(final boolean isRefresh, final boolean isSearch) {

        if (isDetached() || !InternetUtils.isNetworkConnected(getContext()))
            return;
        List<Request> requests = new ArrayList<>();
        if (isRefresh) {
            adapter.setEnableLoadMore(false);
            requests.add(new Request("Offset", "0", Request.TYPE.TEXT));
            requests.add(new Request("Limit", "" + 15, Request.TYPE.TEXT));
        } else {
            adapter.updateFooter(LoadMoreFData.ViewType.PROGRESS, null);
            requests.add(new Request("Offset", "" + offset, Request.TYPE.TEXT));
            requests.add(new Request("Limit", "" + 15, Request.TYPE.TEXT));
        }
        requests.add(new Request("user_id", "" + loginUser.getUserId(), Request.TYPE.TEXT));
        requests.add(new Request("type", "spotlight", Request.TYPE.TEXT));

        String method = "user/my_wishlists";

        new CallWebServiceTask(getContext(), method, requests, new OnResponseListener() {
            @Override
            public void onSuccess(String jsonData) {
                try {
                    List<RealmObject> list = null;
                    JSONArray jaRecords = new JSONArray(jsonData);
                    // Parsing writes into the realm, so the transaction must be open first. A
                    // failure cancels it; otherwise the finally block commits it, as long as the
                    // realm is still open.
                    realm.beginTransaction();
                    // A non-empty page moves the offset by a full 15 whatever its real size, for
                    // example from 15 to 30, and turns load-more back on.
                    if (jaRecords != null && jaRecords.length() > 0) {
                        list = ApiConstants.parseSportlight(realm, jaRecords);
                        isLast = false;
                        offset = offset + 15;
                        adapter.setEnableLoadMore(true);
                        swipeRefreshLayout.setRefreshing(false);
                    } else {
                        adapter.setEnableLoadMore(false);
                        swipeRefreshLayout.setRefreshing(false);
                        isLast = true;
                    }

                    // A refresh replaces the rows; an empty refresh leaves none.
                    if (isRefresh)
                        adapter.clearList();

                    if (isSearch) adapter.clearList();

                    // A short page ends paging: with 9 rows, isLast becomes true and no further
                    // request is made. A full 15-row page keeps paging open even if the next page
                    // turns out to be empty.
                    if (list == null || list.size() < 15) {
                        adapter.setEnableLoadMore(false);
                        swipeRefreshLayout.setRefreshing(false);
                        isLast = true;
                    }
                    // The rows are added while the transaction is still open; the finally block
                    // commits it only after this call returns.
                    updateAdapter(list);
                } catch (Exception e) {
                    // Invalid JSON fails before the transaction begins, so the isInTransaction
                    // check is what keeps the cancel from running when nothing is open. Either way
                    // the failure is reported through onError with code 400, the same path a
                    // request error takes.
                    e.printStackTrace();
                    if (realm != null && !realm.isClosed() && realm.isInTransaction())
                        realm.cancelTransaction();
                    onError(400, "data not valid");
                } finally {
                    if (realm != null && !realm.isClosed() && realm.isInTransaction())
                        realm.commitTransaction();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                // A failed refresh empties the list and turns load-more on. updateAdapter then
                // sets load-more again from isLast, so the final state follows isLast.
                if (isRefresh) {
                    adapter.clearList();
                    adapter.setEnableLoadMore(true);
                    swipeRefreshLayout.setRefreshing(false);
                }
                if (isSearch) adapter.clearList();
                updateAdapter(null);
                // When the adapter reports no items, an alert is shown whose button leaves the
                // screen through onBackPressed.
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

    /**
     * Load-more follows isLast, and a null list only refreshes the footer. With rows present the
     * footer is cleared. With none, the footer shows the no-spotlight message when online, or the
     * no-internet message when offline.
     */
    private void updateAdapter(List<RealmObject> list) {
        adapter.setEnableLoadMore(!isLast);
        if (list != null) {
            adapter.addList(list);
        }
        if (adapter.getItemListCount() > 0) {
            adapter.updateFooter(LoadMoreFData.ViewType.NONE, null);
        } else {
            String noData = getStringA(R.string.no_spotlight_available);
            String s;
            if (InternetUtils.isNetworkConnected(getContext())) {
                s = noData;
            } else {
                s = getStringA(R.string.e_no_internet);
            }

            adapter.updateFooter(LoadMoreFData.ViewType.ERROR, s);
        }
    }


    private class HomeListAdapter extends LoadMoreRecyclerBaseAdapter<RealmObject> {


        public HomeListAdapter(List<RealmObject> list) {
            super(list, listRecyclerView);
            DisplayMetrics dm = new DisplayMetrics();
            mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            setFooterTextColor(ContextCompat.getColor(getContext(), R.color.textBlack));
            // Online with more pages, this fetches the next page at the current offset. Online
            // after the last page, it only clears the footer. Offline, it shows the no-internet
            // error footer instead of requesting.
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
            // Each row inflates item_news_list, and ViewHolder looks up its views once here rather
            // than on every bind.
            ViewGroup view = (ViewGroup) LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.item_news_list, parent, false);
            ViewHolder vh = new ViewHolder(view);
            return vh;
        }

        @Override
        protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            RealmObject realmObject = getItem(position);
            ViewHolder viewHolder = (ViewHolder) holder;
            viewHolder.bindData(realmObject);
        }

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public TextView tvTitle, tvType;
            public TextView tvDes, tvCity;
            public CardView cvMain;
            public RoundedImageView rivImage;

            public ViewHolder(ViewGroup itemView) {
                super(itemView);
                tvTitle = (TextView) itemView.findViewById(R.id.news_tv_title);
                tvType = (TextView) itemView.findViewById(R.id.news_tv_type);
                cvMain = (CardView) itemView.findViewById(R.id.news_fl_main);
                tvDes = (TextView) itemView.findViewById(R.id.news_tv_desc);
                tvCity = (TextView) itemView.findViewById(R.id.news_tv_city);
                rivImage = (RoundedImageView) itemView.findViewById(R.id.news_iv);

                // Only the card is clickable, so taps on the row outside the card are ignored.
                cvMain.setOnClickListener(this);
            }

            public void bindData(RealmObject realmObject) {
                // Only Spotlight items fill the views; any other RealmObject leaves whatever the
                // recycled holder showed before.
                if (realmObject instanceof Spotlight) {
                    Spotlight spotlight = (Spotlight) realmObject;
                    tvCity.setText(String.valueOf(spotlight.getCity_name()));

                    tvTitle.setText(spotlight.getTitle());
                    tvDes.setText(spotlight.getDescription());
                    // The category label is hidden when it is null or empty, so a recycled view
                    // does not keep the previous row's label; otherwise its first letter is
                    // capitalised.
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
            public void onClick(View view) {
                int position = getAdapterPosition();
                // A tap that arrives while the row has no adapter position, such as during a data
                // change, is ignored rather than looking up an invalid index.
                if (position == RecyclerView.NO_POSITION)
                    return;
                RealmObject data = adapter.getItem(position);
                if (data instanceof Spotlight) {
                    Spotlight spotlight = (Spotlight) data;
                    SpotlightDetailsFragment detailsFragment = new SpotlightDetailsFragment();
                    Bundle bundle = new Bundle();
                    // The spotlight id goes under "id_key" in the arguments bundle of the pushed
                    // details fragment.
                    bundle.putLong("id_key", spotlight.getId());
                    detailsFragment.setArguments(bundle);
                    ((MainActivity) mActivity).getFragmentUtils().pushFragment(detailsFragment, true, true);
                } else
                    AlertUtils.showSimpleAlert(SpotlightWishlistFragment.this.getContext(), "In Progress!");
            }
        }
    }


}
