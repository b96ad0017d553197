/*
 * Shows the offers of one business, loaded from the "user/my_offers" service, in a
 * swipe-to-refresh list with a load-more footer, and lets the user open, survey or delete each
 * offer or add a new one. The Business is looked up from the bundle's id before startLoad runs,
 * and fetchData, updateAdapter and the item handlers all read it. Every load goes through
 * fetchData, which parses the JSON array into Offer rows inside a Realm transaction and hands the
 * result to updateAdapter. updateAdapter sets the footer state and reports a type 2 count for each
 * offer through sendGraphData; item clicks report type 1.
 */
package com.zenneren.fragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.zenneren.realm.Offer;
import com.zenneren.recycle.LoadMoreFData;
import com.zenneren.recycle.LoadMoreRecyclerBaseAdapter;
import com.zenneren.recycle.OnLoadMoreListener;
import com.zenneren.recycle.VerticalSpaceItemDecoration;
import com.zenneren.tasks.CallSimpleWebServiceTask;
import com.zenneren.tasks.CallWebServiceTask;
import com.zenneren.tasks.OnResponseListener;
import com.zenneren.utils.AlertUtils;
import com.zenneren.utils.DateUtils;
import com.zenneren.utils.DisplayImageUtils;
import com.zenneren.utils.InternetUtils;
import com.zenneren.utils.StringUtils;
import com.zenneren.widgets.ListRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class OfferListFragment extends BaseFragment {

    /**
     * A swipe gesture reloads in refresh mode, so the swipe spinner, not the footer, shows
     * progress.
     */
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            fetchData(true);
        }
    };
    private OfferListAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListRecyclerView listRecyclerView;
    /**
     * Set to true after every successful load, so updateAdapter then turns load-more off and the
     * load-more callback only hides the footer.
     */
    private boolean isLast;
    private int offset;
    private Business business;
    private long businessId;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_offer_list;
    }

    /**
     * When "id_key" is present, the id is kept for the fragments this one opens and the matching
     * Business is read from Realm with findFirst; the requests and graph reports later read that
     * Business, so the id must match a stored row.
     */
    @Override
    public void loadBundleExtras(Bundle extra) {
        super.loadBundleExtras(extra);
        if (extra.containsKey("id_key")) {
            businessId = extra.getLong("id_key");
            business = realm.where(Business.class).equalTo("id", businessId).findFirst();
        }
    }

    /**
     * When hosted by MainActivity the title is set and the toolbar options are cleared by passing
     * null.
     */
    @Override
    protected void updateToolbar() {
        super.updateToolbar();
        if (mActivity instanceof MainActivity) {
            MainActivity mainActivity = ((MainActivity) mActivity);
            mainActivity.updateTitle(getString(R.string.your_special_offers));
            mainActivity.updateToolbarOptions(null);
        }
    }

    /**
     * Wires the refresh listener and configures the list as a vertical linear list with a dp_10
     * gap between items; the add button's clicks go to this fragment's onClick.
     */
    @Override
    protected void initObjects() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);
        listRecyclerView = (ListRecyclerView) findViewById(android.R.id.list);
        listRecyclerView.setHasFixedSize(true);
        listRecyclerView.setItemAnimator(new DefaultItemAnimator());
        listRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        listRecyclerView.addItemDecoration(new VerticalSpaceItemDecoration(getResources().getDimensionPixelOffset(R.dimen.dp_10)));
        findViewById(R.id.fabAdd).setOnClickListener(this);
    }

    /**
     * updateAdapter runs on the new empty adapter before the fetch, so the footer first shows the
     * empty or offline message. When online, fetchData then replaces it with the progress footer.
     */
    @Override
    protected void startLoad() {
        adapter = new OfferListAdapter(new ArrayList<Offer>());
        listRecyclerView.setAdapter(adapter);
        updateAdapter(new ArrayList<>());
        fetchData(false);
    }

    /**
     * Clears the current rows first so the reload does not append to them, and fetches in
     * non-refresh mode, so the footer, not the swipe spinner, shows progress.
     */
    @Override
    public void onRefreshData(String response) {
        super.onRefreshData(response);
        adapter.clearList();
        fetchData(false);
    }

    @Override
    public void onClick(View v) {
        // The add button opens the subscription screen with only the business id, while an item
        // click also passes "offer_id_key".
        if (v.getId() == R.id.fabAdd) {
            if (mActivity instanceof MainActivity) {
                OfferSubscriptionFragment fragment = new OfferSubscriptionFragment();
                Bundle bundle = new Bundle();
                bundle.putLong("id_key", businessId);
                fragment.setArguments(bundle);
                ((MainActivity) mActivity).getFragmentUtils().pushFragment(fragment, true, true);
            }
        }
    }

    /**
     * isRefresh chooses the progress feedback: true disables load-more and relies on the swipe
     * spinner, false puts a progress footer in the list.
     */
    private void fetchData(final boolean isRefresh) {
        // Offline, no request is made, the adapter is left as it is and a refresh indicator is stopped.
        if (InternetUtils.isNetworkConnected(getContext())) {
            List<Request> requests = new ArrayList<>();
            if (isRefresh) {
                adapter.setEnableLoadMore(false);
            } else {
                adapter.updateFooter(LoadMoreFData.ViewType.PROGRESS, null);
            }
            requests.add(new Request("user_id", loginUser.getUserId() + "", Request.TYPE.TEXT));
            requests.add(new Request("business_id", business.getId() + "", Request.TYPE.TEXT));
            // The transaction id comes from the Business's offer subscription data, so that data
            // must be present on the stored Business.
            requests.add(new Request("transaction_id", business.getOfferSubscriptionData().getTransactionId() + "", Request.TYPE.TEXT));

            new CallWebServiceTask(getContext(), "user/my_offers", requests, new OnResponseListener() {
                @Override
                public void onSuccess(String jsonData) {
                    try {
                        try {
                            JSONArray jaRecords = new JSONArray(jsonData);
                            // The transaction is opened before parsing and committed in the
                            // finally block, so the commit also runs after a parse failure, once
                            // the error path below has finished.
                            realm.beginTransaction();
                            List<Offer> list = null;
                            if (jaRecords != null) {
                                if (jaRecords.length() > 0) {
                                    // An empty array skips parsing, so list stays null and
                                    // updateAdapter adds nothing.
                                    list = ApiConstants.parseMyOffer(realm, jaRecords);
                                }
                            }
                            isLast = true;
                            offset = 0;
                            // On refresh the old rows are cleared only when the reply holds at
                            // least one offer, so an empty reply leaves the previous list on
                            // screen. Load-more is re-enabled here, but updateAdapter then sets it
                            // from isLast, which is true at this point.
                            if (isRefresh) {
                                if (list != null && list.size() > 0)
                                    adapter.clearList();
                                adapter.setEnableLoadMore(true);
                                swipeRefreshLayout.setRefreshing(false);
                            }
                            updateAdapter(list);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A parse or other failure inside the success path is passed to this
                            // listener's own onError with code 400.
                            onError(400, "data not valid");
                        }
                    } finally {
                        if (realm != null && !realm.isClosed() && realm.isInTransaction()) {
                            realm.commitTransaction();
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    // Mirrors the refresh branch of onSuccess so that a failed refresh still stops
                    // the spinner.
                    if (isRefresh) {
                        adapter.setEnableLoadMore(true);
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    updateAdapter(null);
                    // An error with no rows shown raises an alert, and dismissing it leaves the
                    // screen through onBackPressed.
                    if (adapter.getItemCount() <= 0) {
                        AlertUtils.showSimpleAlert(getContext(), getStringA(R.string.e_error_title), getStringA(R.string.e_unknown), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        onBackPressed();
                                    }
                                }
                        );
                    }
                }
            }).execute();
        } else if (isRefresh) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * A null list only updates load-more and the footer. Each added offer sends one type 2 report,
     * so a reply of 5 offers makes 5 extra requests.
     */
    private void updateAdapter(List<Offer> list) {
        adapter.setEnableLoadMore(!isLast);
        if (list != null) {
            adapter.addList(list);
            for (Offer offer : list) {
                sendGraphData(2, business.getId(), 0, offer.getId());
            }
        }

        // The footer is hidden whenever rows exist. With none, its error text depends on
        // connectivity at the time of the call: R.string.no_offer when connected,
        // R.string.e_no_internet otherwise.
        if (adapter.getItemListCount() > 0) {
            adapter.updateFooter(LoadMoreFData.ViewType.NONE, null);
        } else {
            String s = InternetUtils.isNetworkConnected(getContext()) ? getStringA(R.string.no_offer) : getStringA(R.string.e_no_internet);
            adapter.updateFooter(LoadMoreFData.ViewType.ERROR, s);
        }
    }

    /**
     * Adapter bound to listRecyclerView with black footer text; its load-more callback fetches the
     * next page only while isLast is false and otherwise hides the footer.
     */
    private class OfferListAdapter extends LoadMoreRecyclerBaseAdapter<Offer> {

        public OfferListAdapter(List<Offer> list) {
            super(list, listRecyclerView);
            setFooterTextColor(Color.BLACK);
            setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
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
            // The row is inflated against the parent for layout parameters but not attached, as
            // RecyclerView adds it itself.
            ViewGroup view = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_offer_list, parent, false);
            ViewHolder vh = new ViewHolder(view);
            return vh;
        }

        @Override
        protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            ViewHolder vItem = (ViewHolder) holder;
            Offer offer = getItem(position);
            vItem.bindData(offer);
        }

        /**
         * One listener serves three targets: the survey area, the delete icon, and the rest of the
         * row.
         */
        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public TextView tvTitle, tvOfferPeriod;
            public RoundedImageView rivImage;
            public LinearLayout llOfferSurvey;
            public ImageView ivDelete;

            public ViewHolder(ViewGroup itemView) {
                super(itemView);
                tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
                tvOfferPeriod = (TextView) itemView.findViewById(R.id.tvOfferPeriod);
                rivImage = (RoundedImageView) itemView.findViewById(R.id.rivImage);
                llOfferSurvey = (LinearLayout) itemView.findViewById(R.id.llOfferSurvey);
                ivDelete = (ImageView) itemView.findViewById(R.id.iv_delete);
                llOfferSurvey.setOnClickListener(this);
                ivDelete.setOnClickListener(this);
                itemView.setOnClickListener(this);
            }

            public void bindData(Offer offer) {
                tvTitle.setText(offer.getTitle());
                tvOfferPeriod.setText(DateUtils.getDisplayDate(offer.getStartDate()) + " - " + DateUtils.getDisplayDate(offer.getEndDate()));
                DisplayImageUtils.displayFillCoverImage(rivImage, offer.getCoverImage());
            }

            @Override
            public void onClick(View v) {
                // NO_POSITION means the holder is no longer bound to an adapter row, so the click
                // is ignored instead of reading a missing item.
                final int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION)
                    return;
                final Offer offer = getItem(position);
                if (v == llOfferSurvey) {
                    if (mActivity instanceof MainActivity) {
                        // The survey screen gets the business id, an ad id of 0 and this offer's
                        // id.
                        MyBusinessSurveyFragment fragment = new MyBusinessSurveyFragment();
                        Bundle bundle = new Bundle();
                        bundle.putLong("id_key", business.getId());
                        bundle.putLong("ad_id_key", 0);
                        bundle.putLong("offer_id_key", offer.getId());
                        fragment.setArguments(bundle);
                        ((MainActivity) mActivity).getFragmentUtils().pushFragment(fragment, true, true);
                    }
                } else if (v == ivDelete) {
                    // Deletion runs only after the user confirms. The request sends the offer id
                    // and user id while a progress dialog blocks the screen.
                    AlertUtils.showConfirmAlert(mActivity, getString(R.string.confirm), getString(R.string.confirm_delete_offer), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            List<Request> mRequests = new ArrayList<Request>();
                            mRequests.add(new Request("offer_id", offer.getId() + "", Request.TYPE.TEXT));
                            mRequests.add(new Request("user_id", loginUser.getUserId() + "", Request.TYPE.TEXT));
                            mActivity.progressUtils.showProgressDialog(getString(R.string.pd_wait));
                            new CallSimpleWebServiceTask(mActivity, "user/delete_offer", mRequests, new OnResponseListener() {

                                @Override
                                public void onSuccess(String data) {
                                    mActivity.progressUtils.dismissProgressDialog();
                                    AlertUtils.showSuccessToast(mActivity, data);
                                    // The position captured at click time is removed from the
                                    // backing list, and notifyItemRemoved animates just that row
                                    // instead of redrawing the list.
                                    getItemList().remove(position);
                                    notifyItemRemoved(position);
                                    // After the last row is deleted the footer shows an error
                                    // text: the literal "No data found" when connected, or the
                                    // no-internet string.
                                    if (getItemList().size() == 0) {
                                        String s = InternetUtils.isNetworkConnected(mActivity) ? "No data found" : getStringA(R.string.e_no_internet);
                                        adapter.updateFooter(LoadMoreFData.ViewType.ERROR, s);
                                    }
                                }

                                @Override
                                public void onError(int errorCode, String message) {
                                    mActivity.progressUtils.dismissProgressDialog();
                                    // Falls back to the generic unknown-error string when the
                                    // server message is empty.
                                    AlertUtils.showErrorToast(mActivity, StringUtils.isEmpty(message) ? getStringA(R.string.e_unknown) : message);
                                }
                            }).execute();
                        }
                    });
                } else {
                    if (mActivity instanceof MainActivity) {
                        // A row tap sends a type 1 report before opening the subscription screen
                        // for this offer.
                        sendGraphData(1, business.getId(), 0, offer.getId());
                        OfferSubscriptionFragment fragment = new OfferSubscriptionFragment();
                        Bundle bundle = new Bundle();
                        bundle.putLong("offer_id_key", offer.getId());
                        bundle.putLong("id_key", businessId);
                        fragment.setArguments(bundle);
                        ((MainActivity) mActivity).getFragmentUtils().pushFragment(fragment, true, true);
                    }
                }
            }
        }
    }

    /**
     * Posts user, type, business, ad and offer ids to "setting/add_business_revenue_count". Calls
     * from this class always pass 0 as the ad id, and the call is made only when
     * InternetUtils.checkAndShowAlert returns true with false as its second argument.
     */
    private void sendGraphData(int type, long businessId, long adsId, long offerId) {
        if (InternetUtils.checkAndShowAlert(getContext(), false)) {
            List<Request> mRequestParameters = new ArrayList<>();
            mRequestParameters.add(new Request("user_id", loginUser.getUserId() + "", Request.TYPE.TEXT));
            mRequestParameters.add(new Request("type", type + "", Request.TYPE.TEXT));
            mRequestParameters.add(new Request("business_id", businessId + "", Request.TYPE.TEXT));
            mRequestParameters.add(new Request("ads_id", adsId + "", Request.TYPE.TEXT));
            mRequestParameters.add(new Request("offer_id", offerId + "", Request.TYPE.TEXT));
            new CallSimpleWebServiceTask(getContext(), "setting/add_business_revenue_count", mRequestParameters, new OnResponseListener() {

                @Override
                public void onSuccess(String data) {
                    // Both outcomes dismiss the activity's progress dialog, so a report that
                    // finishes during a delete request also closes that request's dialog.
                    mActivity.progressUtils.dismissProgressDialog();
                }

                @Override
                public void onError(int errorCode, String message) {
                    mActivity.progressUtils.dismissProgressDialog();
                }
            }).execute();
        }
    }
}
