/*
 * Shows the logged-in user's wishlisted businesses as a paged list, fetched 15 at a time from
 * user/my_wishlists with the type fixed to business. startLoad builds an empty adapter and calls
 * fetchData. Pull-to-refresh resets offset and refetches from zero, and the adapter's load-more
 * listener asks for the next page until isLast is set. Each response is parsed into Realm Business
 * objects inside a write transaction and passed to updateAdapter, which sets the footer. Rows open
 * a details screen on tap, and their heart icon toggles the wishlist through business/favourite,
 * writing the new flag back to the Realm object.
 */
package com.zenneren.fragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.zenneren.R;
import com.zenneren.activity.MainActivity;
import com.zenneren.api.ApiConstants;
import com.zenneren.api.Request;
import com.zenneren.realm.Business;
import com.zenneren.recycle.LoadMoreFData;
import com.zenneren.recycle.LoadMoreRecyclerBaseAdapter;
import com.zenneren.recycle.OnLoadMoreListener;
import com.zenneren.recycle.SpacesItemDecoration;
import com.zenneren.tasks.CallSimpleWebServiceTask;
import com.zenneren.tasks.CallWebServiceTask;
import com.zenneren.tasks.OnResponseListener;
import com.zenneren.utils.AlertUtils;
import com.zenneren.utils.DisplayImageUtils;
import com.zenneren.utils.InternetUtils;
import com.zenneren.utils.StringUtils;
import com.zenneren.widgets.CustomSeekBar;
import com.zenneren.widgets.ListRecyclerView;
import com.zenneren.widgets.MyTextView;
import com.zenneren.widgets.RatingBar;

import io.realm.RealmObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class BusinessWishlistFragment extends BaseFragment {

    private int dataType;
    private String lastSearch;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    public void loadBundleExtras(Bundle extra) {
        super.loadBundleExtras(extra);
        // This is the same key CategoriesFragment uses when it pushes its filtered fragments;
        // Bundle.getInt returns 0 when the key is absent.
        dataType = extra.getInt("data_type_key");
    }

    @Override
    public void onDestroyPop() {
        super.onDestroyPop();
        lastSearch = null;
    }

    private LinearLayout llFilterOptions;
    private MyTextView tvFromDate, tvToDate, tvDistanceTypeStart, tvDistanceTypeEnd;
    private CustomSeekBar customSeekBarDistance;

    private ListRecyclerView listRecyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Offset is reset before fetchData so the page counter restarts. fetchData sends
            // Offset 0 on a refresh anyway, and a non-empty response then advances offset from 0
            // to 15.
            offset = 0;
            fetchData(true, false);
        }
    };
    private BusinessListAdapter adapter;

    @Override
    protected void initObjects() {
        llFilterOptions = (LinearLayout) findViewById(R.id.llFilterOptions);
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
        // setHasFixedSize tells RecyclerView that adapter changes do not resize the list view
        // itself; SpacesItemDecoration adds dp_10 of spacing between rows.
        listRecyclerView.setHasFixedSize(true);
        listRecyclerView.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        listRecyclerView.setLayoutManager(linearLayoutManager);
        listRecyclerView.addItemDecoration(new SpacesItemDecoration(getResources().getDimensionPixelOffset(R.dimen.dp_10)));

    }

    @Override
    protected void startLoad() {
        // The distance labels and the seek bar postfix all show the user's distance unit. The seek
        // bar is reset to 0 on a 0..100 range each time startLoad runs.
        tvDistanceTypeStart.setText(loginUser.getDistanceType());
        tvDistanceTypeEnd.setText(loginUser.getDistanceType());
        int padding = getResources().getDimensionPixelOffset(R.dimen.dp_30);
        customSeekBarDistance.setLeftPadding(padding);
        customSeekBarDistance.setRightPadding(padding);
        customSeekBarDistance.setPostfix(loginUser.getDistanceType());
        customSeekBarDistance.setMax(100);
        customSeekBarDistance.setProgress(0);
        // A new empty adapter replaces any earlier one, so every startLoad begins with no rows and
        // the first fetch is a normal page load with a progress footer.
        adapter = new BusinessListAdapter(new ArrayList<RealmObject>());
        listRecyclerView.setAdapter(adapter);
        fetchData(false, false);
    }
    
    

    /**
     * isLast becomes true once a response holds fewer than 15 items or none, and it stops the
     * load-more listener from asking for another page. offset is where the next page starts, and
     * it advances by 15 after each non-empty response.
     */
    private boolean isLast;
    private int offset;

    @Override
    public void onClick(View v) {
        
    }

    private void fetchData(final boolean isRefresh, final boolean isSearch) {
        // No request is made once the fragment is detached from its activity.
        if (isDetached()) return;
        // When offline, the refresh spinner is stopped and the footer shows the no-internet error.
        // No request is sent, and isLast and offset keep their values.
        if (!InternetUtils.isNetworkConnected(getContext())) {
            swipeRefreshLayout.setRefreshing(false);
            adapter.updateFooter(LoadMoreFData.ViewType.ERROR, getStringA(R.string.e_no_internet));
            return;
        }
        List<Request> mRequestParameters = new ArrayList<>();
        // A refresh turns load-more off while it runs and always asks for Offset 0. A normal page
        // load shows the progress footer instead and sends the current offset.
        if (isRefresh) {
            adapter.setEnableLoadMore(false);
            mRequestParameters.add(new Request("Offset", "0", Request.TYPE.TEXT));
            mRequestParameters.add(new Request("Limit", "15", Request.TYPE.TEXT));
        } else {
            adapter.updateFooter(LoadMoreFData.ViewType.PROGRESS, null);
            mRequestParameters.add(new Request("Offset", offset + "", Request.TYPE.TEXT));
            mRequestParameters.add(new Request("Limit", "15", Request.TYPE.TEXT));
        }

        // Every request carries the user id and type business, with a page size of 15.
        mRequestParameters.add(new Request("user_id", loginUser.getUserId()+"", Request.TYPE.TEXT));
        mRequestParameters.add(new Request("type", "business", Request.TYPE.TEXT));

        String uri = "user/my_wishlists";

        new CallWebServiceTask(getContext(), uri, mRequestParameters
                , new OnResponseListener() {

            @Override
            public void onSuccess(String data) {
                List<RealmObject> list = null;
                try {
                    // new JSONArray throws when the body is not a JSON array. That lands in the
                    // catch block and is reported through onError.
                    JSONArray joData = new JSONArray(data);
                    // The transaction is opened before parsing because parseBusiness receives the
                    // realm and returns Realm objects built from the array. The finally block
                    // commits it whether parsing succeeds or throws.
                    realm.beginTransaction();
                    if (joData == null || joData.length() <= 0) {
                        adapter.setEnableLoadMore(false);
                        swipeRefreshLayout.setRefreshing(false);
                        isLast = true;
                    } else {
                        list = ApiConstants.parseBusiness(realm, joData);
                        isLast = false;
                        // Worked example: a first page of 15 items moves offset from 0 to 15 and
                        // keeps load-more on. A following page of 7 moves it to 30, and the
                        // short-page check below then sets isLast.
                        offset = offset + 15;
                        adapter.setEnableLoadMore(true);
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    // A refresh always starts from an empty list, even when the response is empty.
                    if (isRefresh) adapter.clearList();
                    // A search also starts from an empty list, as a refresh does.
                    if (isSearch)
                        adapter.clearList();
                    // A page shorter than the limit means there is nothing more to load
                        if (list == null || list.size() < 15) {
                            adapter.setEnableLoadMore(false);
                            swipeRefreshLayout.setRefreshing(false);
                            isLast = true;
                        }

                    // updateAdapter reads isLast, so it has to run after the short-page check has
                    // set it.
                    updateAdapter(list);
                } catch (Exception e) {
                    e.printStackTrace();
                    // onError runs while the transaction is still open, and the finally block
                    // commits it afterwards.
                    onError(400, "data not valid");
                } finally {
                    // The commit is guarded so that a closed realm, or one with no open
                    // transaction, is not committed.
                    if (realm != null && !realm.isClosed() && realm.isInTransaction()) {
                        realm.commitTransaction();
                    }
                }
            }

            @Override
            public void onError(int errorCode, String message) {

                // A failed refresh drops the old rows and turns load-more back on, so a later
                // scroll can call fetchData again while isLast is false.
                if (isRefresh) {
                    adapter.clearList();
                    adapter.setEnableLoadMore(true);
                    swipeRefreshLayout.setRefreshing(false);
                }
                if (isSearch) {
                    adapter.clearList();
                }
                // updateAdapter(null) adds no rows. It resets load-more from isLast and shows the
                // empty or no-internet footer when no rows remain.
                updateAdapter(null);
                // When the adapter reports no items, an error alert is shown, and its button
                // leaves the screen through onBackPressed.
                if (adapter.getItemCount() <= 0) {
                    AlertUtils.showSimpleAlert(
                            getContext(),
                            getStringA(R.string.e_error_title),
                            getStringA(R.string.e_unknown),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    onBackPressed();
                                }
                            }
                    );
                }
            }
        }).execute();
    }


    private void updateAdapter(List<RealmObject> list) {
        // Load-more follows isLast. It stays on while more pages may exist and is turned off after
        // a short or empty page.
        adapter.setEnableLoadMore(!isLast);
        if (list != null) adapter.addList(list);
        // getItemListCount counts the data rows. With at least one row the footer is cleared;
        // otherwise it shows the no-business message, or the no-internet message if the device is
        // offline at that moment.
        if (adapter.getItemListCount() > 0)
            adapter.updateFooter(LoadMoreFData.ViewType.NONE, null);
        else {
            String msg =  getStringA(R.string.no_business_available);
            if (!InternetUtils.isNetworkConnected(getContext())) msg = getStringA(R.string.e_no_internet);
            adapter.updateFooter(LoadMoreFData.ViewType.ERROR, msg);
        }

    }

    /**
     * This adapter holds the wishlist rows. The base class is given the list view and the
     * load-more listener, and this class supplies and binds the row views.
     */
    private class BusinessListAdapter extends LoadMoreRecyclerBaseAdapter<RealmObject> {

        public BusinessListAdapter(List<RealmObject> dataset) {
            super(dataset, listRecyclerView);
            setFooterTextColor(Color.BLACK);
            // Called when the list wants more rows. It fetches the next page only while online and
            // while isLast is false. After the last page it clears the footer, and when offline it
            // shows the no-internet error footer.
            setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    if (InternetUtils.isNetworkConnected(mActivity)) {
                        if (!isLast)
                            fetchData(false, false);
                        else
                            updateFooter(LoadMoreFData.ViewType.NONE, null);
                    } else {
                        updateFooter(LoadMoreFData.ViewType.ERROR, getString(R.string.e_no_internet));
                    }
                }
            });
        }

        @Override
        protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            ViewGroup view = (ViewGroup) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_my_business_list, parent, false);
            BusinessListAdapter.ViewHolder vh = new BusinessListAdapter.ViewHolder(view);
            return vh;
        }

        @Override
        protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((BusinessListAdapter.ViewHolder) holder).bindData(getItem(position));
        }

        /**
         * Replaces the entry whose id matches business in place, keeping its position, or appends
         * it when no id matches. Example: with a header present, a match at data index 2 is
         * redrawn at adapter position 3. The cast expects every list entry to be a Business.
         */
        public void checkAndAdd(Business business) {
            boolean isFound = false;
            for (int i = 0; i < list.size(); i++) {
                Business b = (Business) list.get(i);
                if (b.getId() == business.getId()) {
                    isFound = true;
                    list.remove(i);
                    list.add(i, business);
                    if (hasHeader())
                        notifyItemChanged(i + 1);
                    else
                        notifyItemChanged(i);
                    break;
                }
            }
            if (!isFound) {
                list.add(business);
                notifyItemChanged(getItemCount() - 1);
            }
        }

        /**
         * Holds one wishlist row. The card and the wishlist icon both use this holder as their
         * click listener, and the overflow icon is always hidden.
         */
        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public CardView cvMain;
            public TextView tvTitle, tvView, tvRating, tvType;
            public RoundedImageView rivImage;
            public RatingBar ratingBar;
            public ImageView ivWishList, ivMore;

            public ViewHolder(ViewGroup itemView) {
                super(itemView);
                tvTitle = (TextView) itemView.findViewById(R.id.my_tv_title);
                tvType = (TextView) itemView.findViewById(R.id.my_tv_type);
                cvMain = (CardView) itemView.findViewById(R.id.my_fl_main);
                tvRating = (TextView) itemView.findViewById(R.id.my_tv_rating);
                tvView = (TextView) itemView.findViewById(R.id.my_tv_view);
                rivImage = (RoundedImageView) itemView.findViewById(R.id.my_rl_iv_image);
                ratingBar = (RatingBar) itemView.findViewById(R.id.my_rating);
                ivWishList = (ImageView) itemView.findViewById(R.id.my_iv_wishlist);
                ivMore = (ImageView) itemView.findViewById(R.id.my_iv_more);
              
                cvMain.setOnClickListener(this);
                ivWishList.setOnClickListener(this);

                ivMore.setVisibility(View.GONE);
            }

            /**
             * Items that are not a Business leave the row's views unchanged. The review label uses
             * the singular for 0 and 1, so counts of 0, 1 and 5 read "0 review", "1 review" and "5
             * reviews".
             */
            public void bindData(RealmObject object) {
                if (object instanceof Business) {
                    final Business business = (Business) object;
                    tvTitle.setText(business.getTitle());
                    tvView.setText(String.valueOf(business.getTotalView()));
                    if (business.getTotal_rate() == 0) {
                        tvRating.setText("0 review");
                    } else if (business.getTotal_rate() == 1) {
                        tvRating.setText("1 review");
                    } else {
                        tvRating.setText(business.getTotal_rate() + " reviews");
                    }
                    ratingBar.setScore((float) business.getAvg_ratting());
                    // The icon and the selected flag both mirror isWishList == 1. The selected
                    // flag is what the toggle click reads back.
                    if (business.getIsWishList() == 1) {
                        ivWishList.setImageResource(R.drawable.added_to_wishlist);
                    } else {
                        ivWishList.setImageResource(R.drawable.add_to_wishlist_normal);
                    }
                    ivWishList.setSelected(business.getIsWishList() == 1);
                    // The category label is made visible again explicitly, because a recycled row
                    // may have hidden it for an earlier item.
                    if (business.getCategory_name() == null || business.getCategory_name().equals("")) {
                        tvType.setVisibility(View.GONE);
                    } else {
                        tvType.setText(StringUtils.doCapitalFirstLetter(business.getCategory_name()));
                        tvType.setVisibility(View.VISIBLE);
                    }
                    DisplayImageUtils.displayFillCoverImage(rivImage, business.getCoverImage());
                }
            }

            @Override
            public void onClick(View v) {
                if (v == cvMain) {
                    // getAdapterPosition returns NO_POSITION while the row is being removed or
                    // laid out again, and the click is ignored in that case.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION)
                        return;
                    Business business = (Business) getItem(position);
                    BusinessDetailsFragment fragment = new BusinessDetailsFragment();
                    Bundle bundle = new Bundle();
                    // The details fragment receives only the business id under id_key. The push
                    // happens only when the host is MainActivity.
                    bundle.putLong("id_key", business.getId());
                    fragment.setArguments(bundle);
                    if (mActivity instanceof MainActivity)
                        ((MainActivity) mActivity).getFragmentUtils().pushFragment(fragment, true, true);
                }
                else if (v == ivWishList) {
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION)
                        return;
                    final Business business = (Business) getItem(position);
                    // The requested state is the opposite of the current one: a selected,
                    // wishlisted icon asks for 0 and an unselected one asks for 1. Only user_id
                    // and relation_id are sent, so this value is used only locally once the call
                    // succeeds.
                    final int isWishlist = ivWishList.isSelected() ? 0 : 1;
                    // The request is sent only when no login prompt is needed and the network
                    // check passes; otherwise the row stays as it is.
                    if (!mActivity.isNeedToAskForLogin() && InternetUtils.checkAndShowAlert(getContext(), false)) {
                        mActivity.progressUtils.showProgressDialog(getStringA(R.string.pd_wait));
                        List<Request> mRequestParameters = new ArrayList<>();
                        mRequestParameters.add(new Request("user_id", loginUser.getUserId() + "", Request.TYPE.TEXT));
                        mRequestParameters.add(new Request("relation_id", business.getId() + "", Request.TYPE.TEXT));
                        new CallSimpleWebServiceTask(getContext(), "business/favourite",
                                mRequestParameters, new OnResponseListener() {

                            @Override
                            public void onSuccess(String data) {
                                mActivity.progressUtils.dismissProgressDialog();
                                try {
                                    // The icon, the selected flag and the Realm object's
                                    // isWishlist change only after the server call succeeds. The
                                    // Realm write sits inside a transaction that the finally block
                                    // commits.
                                    ivWishList.setSelected(isWishlist == 1);
                                    realm.beginTransaction();
                                    business.setIsWishlist(isWishlist);
                                    if (isWishlist == 1) {
                                        ivWishList.setImageResource(R.drawable.added_to_wishlist);
                                    } else {
                                        ivWishList.setImageResource(R.drawable.add_to_wishlist_normal);
                                    }
                                    // The success toast shows the raw response body.
                                    AlertUtils.showSuccessToast(getContext(), data);
                                } catch (Exception ae) {
                                    ae.printStackTrace();
                                } finally {
                                    if (realm != null) {
                                        realm.commitTransaction();
                                    }
                                }
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                mActivity.progressUtils.dismissProgressDialog();
                                // A blank server message falls back to the generic unknown-error
                                // text. The row and its Realm object stay unchanged.
                                AlertUtils.showErrorToast(getContext(),
                                        StringUtils.isEmpty(message) ? getStringA(R.string.e_unknown) : message);
                            }
                        }).execute();
                    }
                }
            }
        }
    }
}
