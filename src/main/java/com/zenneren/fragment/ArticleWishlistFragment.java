/*
 * Shows the logged-in user's wishlisted articles as a paged list with pull-to-refresh and
 * load-more. initObjects finds and wires the views, and startLoad then configures the distance
 * seek bar, builds the adapter and requests the first page, so initObjects must run first.
 * fetchData posts the offset, a limit of 15, the user id and type "article" to
 * "user/my_wishlists". It parses the JSON array into Realm objects inside a write transaction, and
 * updateAdapter appends them and sets the footer. The shared fields offset and isLast decide what
 * the adapter's load-more listener requests next, and tapping a card opens ArticleDetailsFragment
 * for that article.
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
import com.zenneren.realm.Article;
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
 * findViewById, loginUser, realm and mActivity are not declared here, so they are inherited from
 * BaseFragment or its ancestors.
 */
public class ArticleWishlistFragment
        extends BaseFragment {

    private LinearLayout llFilterOptions;
    /**
     * Created in startLoad and null before it, so fetchData, updateAdapter and the row click
     * handler all depend on startLoad having run.
     */
    private HomeListAdapter adapter;

    private ListRecyclerView listRecyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private CustomSeekBar customSeekBarDistance;
    private MyTextView tvDistanceTypeStart;
    private MyTextView tvDistanceTypeEnd;
    private MyTextView tvFromDate;
    private MyTextView tvToDate;

    /**
     * Set true when a response is empty or holds fewer than 15 items; the load-more listener then
     * stops requesting pages.
     */
    private boolean isLast;
    private String lastSearch;
    /**
     * Count of rows already requested. It grows by 15 after each non-empty page and is reset to 0
     * on pull-to-refresh; after two full pages it is 30, so the next load-more sends Offset "30".
     */
    private int offset;

    private int dataType;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    public void loadBundleExtras(Bundle extra) {
        super.loadBundleExtras(extra);
        // Bundle.getInt returns 0 when the key is absent, and a null extra would throw here.
        dataType = extra.getInt("data_type_key");
    }

    @Override
    public void onDestroyPop() {
        super.onDestroyPop();
        lastSearch = null;
    }

    @Override
    protected void initObjects() {

        // The filter panel starts hidden, while the filter header, reset and search buttons all
        // route clicks to this fragment's onClick.
        llFilterOptions = (LinearLayout) findViewById(R.id.llFilterOptions);
        llFilterOptions.setVisibility(View.GONE);
        llFilterOptions.setOnClickListener(this);
        findViewById(R.id.llFilters).setOnClickListener(this);

        findViewById(R.id.btnReset).setOnClickListener(this);
        findViewById(R.id.btnSearch).setOnClickListener(this);

        findViewById(R.id.llSpinner).setVisibility(View.VISIBLE);

        findViewById(R.id.llCategorySpinner).setVisibility(View.VISIBLE);
        findViewById(R.id.fragment_home_bg).setBackgroundColor(ContextCompat.getColor
                (getActivity(), R.color.article_white_bg));

        tvFromDate = ((MyTextView) findViewById(R.id.tvFromDate));
        tvFromDate.setOnClickListener(this);
        tvToDate = ((MyTextView) findViewById(R.id.tvToDate));
        tvToDate.setOnClickListener(this);

        tvDistanceTypeStart = ((MyTextView) findViewById(R.id.tvDistanceTypeStart));
        tvDistanceTypeEnd = ((MyTextView) findViewById(R.id.tvDistanceTypeEnd));
        customSeekBarDistance = (CustomSeekBar) findViewById(R.id.customSeekBarDistance);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color
                .colorPrimary));
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);

        // The list view uses the framework id android.R.id.list rather than an app id.
        listRecyclerView = (ListRecyclerView) findViewById(android.R.id.list);

        // Declares that the RecyclerView's own size does not change with its adapter contents,
        // letting it skip some relayouts.
        listRecyclerView.setHasFixedSize(true);
        listRecyclerView.setItemAnimator(new DefaultItemAnimator());
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        listRecyclerView.setLayoutManager(linearLayoutManager);
        // Every row gets spacing equal to the dp_10 dimension converted to pixels.
        listRecyclerView.addItemDecoration(new SpacesItemDecoration(getResources()
                .getDimensionPixelOffset(R.dimen.dp_10)));

    }

    @Override
    protected void startLoad() {
        // Both ends of the distance range are labelled with the user's distance unit, which also
        // serves as the seek bar's postfix.
        tvDistanceTypeStart.setText(loginUser.getDistanceType());
        tvDistanceTypeEnd.setText(loginUser.getDistanceType());

        int dp30 = getResources().getDimensionPixelOffset(R.dimen.dp_30);
        customSeekBarDistance.setLeftPadding(dp30);
        customSeekBarDistance.setRightPadding(dp30);
        customSeekBarDistance.setPostfix(loginUser.getDistanceType());
        // The seek bar runs from 0 to 100 and starts at 0.
        customSeekBarDistance.setMax(100);
        customSeekBarDistance.setProgress(0);

        // The constructor hands listRecyclerView to the base adapter, so this only works after
        // initObjects has assigned it.
        adapter = new HomeListAdapter(new ArrayList<RealmObject>());
        listRecyclerView.setAdapter(adapter);
        // The first load is not a refresh, so it shows the progress footer and sends the current
        // offset, which is 0 at this point.
        fetchData(false, false);

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Pull-to-refresh resets offset before fetching, so the following load-more pages continue
     * from the first page again.
     */
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener =
            new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    offset = 0;
                    fetchData(true, false);
                }
            };

    /**
     * isRefresh reloads from offset 0 and clears the list on success; otherwise the next page is
     * appended from offset. isSearch also clears the list before adding. Without a network
     * connection, only the refresh spinner is stopped.
     */
    private void fetchData(final boolean isRefresh, final boolean isSearch) {

        // A detached fragment has no context for the request or the views, so nothing is fetched.
        if (isDetached()) {
            return;
        }

        if (InternetUtils.isNetworkConnected(getContext())) {
            final List<Request> requests = new ArrayList<>();
            if (isRefresh) {

                // Load-more is switched off while a refresh is in flight, and the literal Offset
                // "0" is sent whatever offset currently holds.
                adapter.setEnableLoadMore(false);
                requests.add(new Request("Offset", "0", Request.TYPE.TEXT));
                requests.add(new Request("Limit", "" + 15, Request.TYPE.TEXT));

            } else {

                // A normal page load shows the progress footer until the response arrives.
                adapter.updateFooter(LoadMoreFData.ViewType.PROGRESS, null);
                requests.add(new Request("Offset", "" + offset, Request.TYPE.TEXT));
                requests.add(new Request("Limit", "" + 15, Request.TYPE.TEXT));
            }

            requests.add(new Request("user_id", "" + loginUser.getUserId(), Request.TYPE
                    .TEXT));
            requests.add(new Request("type", "article", Request.TYPE.TEXT));

            String apiName = "user/my_wishlists";

            // The task is started with execute() and reports back through onSuccess with the raw
            // body or onError with a code and message.
            new CallWebServiceTask
                    (getContext(),
                            apiName,
                            requests,
                            new OnResponseListener() {
                                @Override
                                public void onSuccess(String data) {
                                    try {
                                        // A body that is not a JSON array throws here, and the
                                        // catch block turns that into onError(400, ...).
                                        JSONArray joData = new JSONArray(data);

                                        List<RealmObject> arrayList = null;

                                        // parseArticleData is handed the realm, so parsing runs
                                        // inside the write transaction opened here. The finally
                                        // block commits it whether parsing succeeds or throws, but
                                        // only while the realm is still open and in a transaction.
                                        realm.beginTransaction();
                                        if (joData != null && joData.length() > 0) {

                                            arrayList = ApiConstants.parseArticleData(realm, joData);
                                            isLast = false;
                                            // offset advances even on a refresh: a refresh sends
                                            // Offset 0, and if it returns a non-empty page offset
                                            // becomes 15.
                                            offset += 15;
                                            adapter.setEnableLoadMore(true);
                                            swipeRefreshLayout.setRefreshing(false);

                                        } else {
                                            adapter.setEnableLoadMore(false);
                                            swipeRefreshLayout.setRefreshing(false);
                                            isLast = true;
                                        }

                                        // On refresh, existing rows are replaced. An empty refresh
                                        // leaves none shown.
                                        if (isRefresh)
                                            adapter.clearList();

                                        if (isSearch)
                                            adapter.clearList();

                                        // A page shorter than the limit means there is nothing more to load
                                        if (arrayList == null || arrayList.size() < 15) {
                                            adapter.setEnableLoadMore(false);
                                            swipeRefreshLayout.setRefreshing(false);
                                            isLast = true;
                                        }

                                        // On an empty response arrayList is still null, so
                                        // updateAdapter adds nothing and only sets the footer and
                                        // the load-more state.
                                        updateAdapter(arrayList);

                                    } catch (Exception e) {
                                        // The catch runs before the finally, so onError, including
                                        // any alert it shows, happens while the Realm transaction
                                        // is still open.
                                        e.printStackTrace();
                                        onError(400, "data not valid");
                                    } finally {
                                        if (realm != null && !realm.isClosed() && realm.isInTransaction()) {
                                            realm.commitTransaction();
                                        }
                                    }
                                }

                                @Override
                                public void onError(int errorNo, String message) {
                                    // Setting load-more true here is overridden straight away by
                                    // updateAdapter(null), which sets it from !isLast.
                                    if (isRefresh) {
                                        adapter.clearList();
                                        adapter.setEnableLoadMore(true);
                                        swipeRefreshLayout.setRefreshing(false);
                                    }

                                    if (isSearch)
                                        adapter.clearList();

                                    updateAdapter(null);

                                    // When no rows remain, an alert is shown and its button calls
                                    // onBackPressed, leaving this screen.
                                    if (adapter.getItemCount() <= 0) {
                                        AlertUtils.showSimpleAlert(getContext(),
                                                getStringA(R.string.e_error_title),
                                                getStringA(R.string.e_unknown),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int point) {
                                                        onBackPressed();
                                                    }
                                                });
                                    }
                                }
                            }
                    ).execute();

        } else {
            swipeRefreshLayout.setRefreshing(false);
        }


    }

    /**
     * Sets load-more from isLast, appends any rows, then picks the footer. If rows exist the
     * footer is hidden; otherwise it shows the "no article" text, or the no-internet text when
     * offline at that moment.
     */
    private void updateAdapter(final List<RealmObject> arrayList) {

        adapter.setEnableLoadMore(!isLast);

        if (arrayList != null) {
            adapter.addList(arrayList);
        }

        if (adapter.getItemListCount() > 0) {
            adapter.updateFooter(LoadMoreFData.ViewType.NONE, null);
        } else {
            String message = getStringA(R.string.no_article_available);

            if (!InternetUtils.isNetworkConnected(getContext())) {
                message = getStringA(R.string.e_no_internet);
            }
            adapter.updateFooter(LoadMoreFData.ViewType.ERROR, message);
        }
    }

    /**
     * Holds RealmObject items, but rows are bound and opened only when the item is an Article.
     */
    private class HomeListAdapter
            extends LoadMoreRecyclerBaseAdapter<RealmObject> {

        public class ViewHolder
                extends RecyclerView.ViewHolder
                implements View.OnClickListener {

            public TextView tvRating;
            public TextView tvView;
            public RoundedImageView rivImage;
            public CardView cvMain;
            public TextView tvType;
            public TextView tvTitle;

            /**
             * Takes a ViewGroup because onCreateItemViewHolder casts the inflated item root to
             * one.
             */
            public ViewHolder(ViewGroup itemView) {
                super(itemView);

                tvTitle = (TextView) itemView.findViewById(R.id.artist_tv_title);
                tvType = (TextView) itemView.findViewById(R.id.artist_tv_type);
                cvMain = (CardView) itemView.findViewById(R.id.artist_fl_main);
                tvRating = (TextView) itemView.findViewById(R.id.artist_tv_rating);
                tvView = (TextView) itemView.findViewById(R.id.artist_tv_view);
                rivImage = (RoundedImageView) itemView.findViewById(R.id.artist_rl_iv_image);
                // The whole card is the click target, handled by this holder's onClick.
                cvMain.setOnClickListener(this);
            }

            /**
             * Objects that are not an Article leave the row's views as they were.
             */
            public void bindData(RealmObject realmObject) {

                if (realmObject instanceof Article) {
                    Article article = (Article) realmObject;
                    tvView.setText(String.valueOf(article.getTotal_views()));
                    tvTitle.setText(article.getTitle());
                    // The category label is hidden when the name is null or empty; otherwise it is
                    // shown with its first letter capitalised.
                    if (article.getCategory_name() != null && !article.getCategory_name().equals("")) {
                        tvType.setText(StringUtils.doCapitalFirstLetter(article.getCategory_name()));
                        tvType.setVisibility(View.VISIBLE);
                    } else {
                        tvType.setVisibility(View.GONE);
                    }
                    // An average of 0.0 is shown as "0"; any other value is shown as written by
                    // String.valueOf, so 4.5 becomes "4.5".
                    if (article.getAvg_ratting() == 0.0) {
                        tvRating.setText("0");
                    } else {
                        tvRating.setText(String.valueOf(article.getAvg_ratting()));
                    }
                    DisplayImageUtils.displayPhoto(rivImage, article.getCover_image());
                }
            }

            @Override
            public void onClick(View view) {
                // The position is NO_POSITION while the row is being removed or laid out, so the
                // tap is ignored.
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION)
                    return;
                // adapter is the fragment's field, the same instance as this adapter, so the
                // position indexes the same list.
                RealmObject realmObject = (RealmObject) adapter.getItem(position);
                if (realmObject instanceof Article) {
                    Article article = (Article) realmObject;
                    ArticleDetailsFragment articleDetailsFragment = new ArticleDetailsFragment();
                    Bundle b = new Bundle();
                    // The details fragment receives only the article id, under "id_key".
                    b.putLong("id_key", article.getArticle_id());
                    articleDetailsFragment.setArguments(b);
                    ((MainActivity) mActivity).getFragmentUtils().pushFragment(articleDetailsFragment, true, true);
                } else
                    AlertUtils.showSimpleAlert(getContext(), "In Progress!");
            }
        }

        public HomeListAdapter(List<RealmObject> items) {
            super(items, listRecyclerView);

            DisplayMetrics metrics = new DisplayMetrics();
            mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

            setFooterTextColor(ContextCompat.getColor(ArticleWishlistFragment.this.getContext(), R.color.textBlack));
            // Triggered by the base adapter when more rows are wanted. Offline it shows a
            // no-internet footer; when isLast is set it only hides the footer; otherwise it
            // fetches the next page.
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
            // Inflating with the parent but attachToRoot false gives the row the parent's layout
            // params and leaves attaching to the RecyclerView.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_article_list, parent, false);
            ViewHolder vh = new ViewHolder((ViewGroup) view);
            return vh;
        }

        @Override
        protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The holder is cast to this adapter's ViewHolder, the type onCreateItemViewHolder
            // creates.
            RealmObject realmObject = (RealmObject) getItem(position);
            ((ViewHolder) holder).bindData(realmObject);
        }


    }


}
