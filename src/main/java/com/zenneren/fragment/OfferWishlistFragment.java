/*
 * Shows the logged-in user's wishlisted offers as a paged list of cards, fetched 15 at a time from
 * the "user/my_wishlists" endpoint with type "offer". startLoad creates the adapter and asks for
 * the first page. Scrolling to the end triggers the adapter's load-more listener, and
 * pull-to-refresh resets offset and reloads from zero; both go through fetchData. fetchData parses
 * the JSON array into Offer objects inside a Realm transaction and passes them to updateAdapter,
 * which sets load-more and the footer from isLast and the item count. Tapping a card opens
 * OfferDetailsFragment for that offer's id.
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

public class OfferWishlistFragment extends BaseFragment {

    private HomeListAdapter adapter;
    /**
     * True once a page comes back empty or with fewer than 15 items; while set, load-more only
     * hides the footer instead of requesting another page.
     */
    private boolean isLast;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListRecyclerView listRecyclerView;
    /**
     * Start index of the next page to request; grows by 15 for each non-empty page and is set back
     * to 0 on pull-to-refresh.
     */
    private int offset;
    private String lastSearch;
    private int dataType;

    //Filter
    private LinearLayout llFilterOptions;
    private MyTextView tvFromDate, tvToDate;
    private MyTextView tvDistanceTypeStart, tvDistanceTypeEnd;
    private CustomSeekBar customSeekBarDistance;
    //Filter

    public OfferWishlistFragment() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    public void loadBundleExtras(Bundle extra) {
        super.loadBundleExtras(extra);
        // Bundle.getInt returns 0 when the key is absent.
        dataType = extra.getInt("data_type_key");
    }


    @Override
    public void onDestroyPop() {
        super.onDestroyPop();
        lastSearch = null;
    }


    @Override
    protected void initObjects() {
        // The filter panel starts hidden, while the spinner rows above the list are forced
        // visible.
        llFilterOptions = (LinearLayout) findViewById(R.id.llFilterOptions);
        llFilterOptions.setVisibility(View.GONE);
        llFilterOptions.setOnClickListener(this);
        findViewById(R.id.llFilters).setOnClickListener(this);
        findViewById(R.id.btnReset).setOnClickListener(this);
        findViewById(R.id.btnSearch).setOnClickListener(this);
        findViewById(R.id.llSpinner).setVisibility(View.VISIBLE);
        findViewById(R.id.llCategorySpinner).setVisibility(View.VISIBLE);
        findViewById(R.id.fragment_home_bg).setBackgroundColor(
                ContextCompat.getColor(getActivity(), R.color.article_white_bg));
        tvFromDate = (MyTextView) findViewById(R.id.tvFromDate);
        tvFromDate.setOnClickListener(this);
        tvToDate = (MyTextView) findViewById(R.id.tvToDate);
        tvToDate.setOnClickListener(this);

        tvDistanceTypeStart = (MyTextView) findViewById(R.id.tvDistanceTypeStart);
        tvDistanceTypeEnd = (MyTextView) findViewById(R.id.tvDistanceTypeEnd);
        customSeekBarDistance = (CustomSeekBar) findViewById(R.id.customSeekBarDistance);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(
                ContextCompat.getColor(getContext(), R.color.colorPrimary));
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);
        listRecyclerView = (ListRecyclerView) findViewById(android.R.id.list);
        // Tells the RecyclerView that its own size does not depend on the adapter contents, so
        // item changes do not trigger a full re-measure.
        listRecyclerView.setHasFixedSize(true);
        listRecyclerView.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        listRecyclerView.setLayoutManager(linearLayoutManager);
        listRecyclerView.addItemDecoration(new SpacesItemDecoration(
                getResources().getDimensionPixelOffset(R.dimen.dp_10)));
    }

    @Override
    protected void startLoad() {
        // Uses views looked up in initObjects, so it must run after it.
        tvDistanceTypeStart.setText(loginUser.getDistanceType());
        tvDistanceTypeEnd.setText(loginUser.getDistanceType());
        int padding = getResources().getDimensionPixelOffset(R.dimen.dp_30);
        customSeekBarDistance.setLeftPadding(padding);
        customSeekBarDistance.setRightPadding(padding);
        customSeekBarDistance.setPostfix(loginUser.getDistanceType());
        // Distance filter range is 0 to 100 in the user's distance unit, starting at 0.
        customSeekBarDistance.setMax(100);
        customSeekBarDistance.setProgress(0);

        // The adapter must exist before fetchData runs, because fetchData calls adapter methods
        // right away.
        adapter = new HomeListAdapter(new ArrayList<RealmObject>());
        listRecyclerView.setAdapter(adapter);
        fetchData(false, false);
    }

    @Override
    public void onClick(View v) {
    }


    private SwipeRefreshLayout.OnRefreshListener onRefreshListener =
            new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // When offline, stop the spinner and keep the current list; fetchData would
                    // return silently and leave the spinner running.
                    if (!InternetUtils.isNetworkConnected(getContext())) {
                        swipeRefreshLayout.setRefreshing(false);
                        return;
                    }
                    // A refresh always sends Offset 0, but resetting the field matters afterwards:
                    // a successful refresh moves it to 15, so the next load-more asks for the
                    // second page.
                    offset = 0;
                    fetchData(true, false);
                }
            };

    private void fetchData(final boolean isRefresh, final boolean isSearch) {
        // Returns without calling any listener, so the footer and refresh spinner are left as they
        // are.
        if (isDetached() || !InternetUtils.isNetworkConnected(getContext())) {
            return;
        }
        List<Request> requests = new ArrayList<>();
        // During a refresh, load-more is switched off so no page request runs alongside the
        // reload; otherwise a progress footer is shown and the current offset is sent.
        if (isRefresh) {
            adapter.setEnableLoadMore(false);
            requests.add(new Request("Offset", "0", Request.TYPE.TEXT));
            requests.add(new Request("Limit", "15", Request.TYPE.TEXT));
        } else {
            adapter.updateFooter(LoadMoreFData.ViewType.PROGRESS, null);
            requests.add(new Request("Offset", "" + offset, Request.TYPE.TEXT));
            requests.add(new Request("Limit", "15", Request.TYPE.TEXT));
        }
        requests.add(new Request("user_id", "" + loginUser.getUserId(), Request.TYPE.TEXT));
        requests.add(new Request("type", "offer", Request.TYPE.TEXT));

        String endPoint="user/my_wishlists";
        new CallWebServiceTask(getContext(), endPoint, requests,
                new OnResponseListener() {
                    @Override
                    public void onSuccess(String jsonData) {
                        try {
                            List<RealmObject> list = null;
                            // The JSONArray constructor throws if the response is not an array;
                            // the catch below routes that to onError.
                            JSONArray joData = new JSONArray(jsonData);
                            // parseOffer gets realm inside an open transaction; the finally block
                            // commits it whether parsing succeeded or threw.
                            realm.beginTransaction();
                            if (joData != null && joData.length() > 0) {
                                list = ApiConstants.parseOffer(realm, joData);
                                isLast = false;
                                // Advances by the page size, not by how many items actually came
                                // back.
                                offset += 15;
                                adapter.setEnableLoadMore(true);
                                swipeRefreshLayout.setRefreshing(false);
                            } else {
                                adapter.setEnableLoadMore(false);
                                swipeRefreshLayout.setRefreshing(false);
                                isLast = true;
                            }
                            // A refresh replaces the current items, even with an empty page.
                            if (isRefresh) {
                                adapter.clearList();
                            }
                            if (isSearch) {
                                adapter.clearList();
                            }
                            // Overrides the flags set above for a short page. Example: 15 items
                            // leaves load-more on, while 7 items or an empty page sets isLast and
                            // turns load-more off.
                            if (list == null || list.size() < 15) {
                                adapter.setEnableLoadMore(false);
                                swipeRefreshLayout.setRefreshing(false);
                                isLast = true;
                            }
                            // list is null when the page was empty; updateAdapter then only
                            // adjusts load-more and the footer.
                            updateAdapter(list);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Handled as a failed response, so the refresh-clearing and the
                            // empty-list alert in onError apply here too; this runs before the
                            // finally block commits the transaction.
                            onError(400, "data not valid");
                        } finally {
                            if (realm != null && !realm.isClosed() && realm.isInTransaction()) {
                                realm.commitTransaction();
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        // A failed refresh drops the old items and turns load-more back on, so
                        // scrolling can try again.
                        if (isRefresh) {
                            adapter.clearList();
                            adapter.setEnableLoadMore(true);
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        if (isSearch) {
                            adapter.clearList();
                        }
                        updateAdapter(null);
                        // When no items remain after the error, an alert is shown whose button
                        // leaves the screen through onBackPressed.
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

    private void updateAdapter(List<RealmObject> list) {
        // Load-more stays enabled only while more pages may exist.
        adapter.setEnableLoadMore(!isLast);
        if (list != null) {
            adapter.addList(list);
        }
        // With items present the footer is hidden. With none, an error-style footer shows the
        // no-offers text if online, or the no-internet text if offline.
        if (adapter.getItemListCount() > 0) {
            adapter.updateFooter(LoadMoreFData.ViewType.NONE, null);
        } else {
            String noData = getStringA(R.string.no_offer_available);
            String footerText = InternetUtils.isNetworkConnected(
                    getContext()) ? noData : getStringA(R.string.e_no_internet);
            adapter.updateFooter(LoadMoreFData.ViewType.ERROR, footerText);
        }
    }

    /**
     * Holds offers as RealmObject items; the base class supplies the load-more footer and watches
     * listRecyclerView for the end of the list.
     */
    private class HomeListAdapter extends LoadMoreRecyclerBaseAdapter<RealmObject> {

        public HomeListAdapter(List<RealmObject> list) {
            super(list, listRecyclerView);
            DisplayMetrics metrics = new DisplayMetrics();
            mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            setFooterTextColor(ContextCompat.getColor(getContext(), R.color.textBlack));
            // Online and not at the last page: fetch the next page. At the last page: hide the
            // footer. Offline: show a no-internet footer without requesting anything.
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
        protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            // Inflating with the parent but not attaching gives correct layout params;
            // RecyclerView adds the view itself.
            ViewGroup view = (ViewGroup) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_article_list, parent, false);
            ViewHolder vh = new ViewHolder(view);

            return vh;
        }

        @Override
        protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            RealmObject realmObject = getItem(position);

            ((ViewHolder) holder).bindData(realmObject);

        }


        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public TextView tvTitle, tvType, tvRating, tvView;
            public RoundedImageView rivImage;
            public CardView cvMain;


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
             * Views keep whatever a recycled holder showed before when the item is not an Offer.
             */
            public void bindData(RealmObject realmObject) {
                if (realmObject instanceof Offer) {

                    Offer object = (Offer) realmObject;

                    tvTitle.setText(object.getTitle());
                    tvType.setText(StringUtils.doCapitalFirstLetter(object.getType()));
                    DisplayImageUtils.displayPhoto(rivImage, object.getCoverImage());
                    tvView.setText(String.valueOf(object.getTotalView()));
                    // A zero rating is shown as "0" rather than "0.0".
                    if (object.getRatings() == 0.0) {

                        tvRating.setText("0");
                    } else {

                        tvRating.setText(String.valueOf(object.getRatings()));
                    }

                    // A non-empty category name replaces the type text set above; with none, the
                    // label is hidden entirely.
                    if (object.getCategory_name() != null && !object.getCategory_name().equals("")) {
                        tvType.setText(StringUtils.doCapitalFirstLetter(object.getCategory_name()));
                        tvType.setVisibility(View.VISIBLE);
                    } else {
                        tvType.setVisibility(View.GONE);
                    }
                    DisplayImageUtils.displayPhoto(rivImage, object.getCoverImage());
                }
            }


            @Override
            public void onClick(View view) {
                int position = getAdapterPosition();
                // NO_POSITION occurs while the item is being removed or laid out, so the click is
                // ignored.
                if (position == RecyclerView.NO_POSITION)
                    return;
                RealmObject data = adapter.getItem(position);
                // Items come from parseOffer, so each is cast to Offer.
                Offer offer=(Offer)data;
                OfferDetailsFragment detailsFragment = new OfferDetailsFragment();
                Bundle bundle=new Bundle();
                // The details screen receives the offer id under "id_key" and is pushed through
                // MainActivity's fragment helper.
                bundle.putLong("id_key",offer.getId());
                detailsFragment.setArguments(bundle);
                ((MainActivity) mActivity).getFragmentUtils()
                        .pushFragment(detailsFragment, true, true);
            }
        }
    }


}
