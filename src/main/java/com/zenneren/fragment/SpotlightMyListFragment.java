/*
 * Shows the logged-in user's spotlights for one business in a pull-to-refresh list, and lets the
 * user open, add or delete them. The business comes from the "id_key" bundle extra and is looked
 * up in Realm. startLoad installs an empty adapter, then fetchData posts the user, business and
 * subscription transaction ids to "user/my_spotlight". The reply is parsed into Realm objects
 * inside one transaction and passed to updateAdapter, which sets the footer and the load-more
 * state. Deleting a row asks for confirmation, calls "user/delete_spotlight", then removes the row
 * from the adapter in place.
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
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.zenneren.R;
import com.zenneren.activity.MainActivity;
import com.zenneren.api.ApiConstants;
import com.zenneren.api.Request;
import com.zenneren.realm.Business;
import com.zenneren.realm.Spotlight;
import com.zenneren.recycle.LoadMoreFData;
import com.zenneren.recycle.LoadMoreRecyclerBaseAdapter;
import com.zenneren.recycle.OnLoadMoreListener;
import com.zenneren.recycle.VerticalSpaceItemDecoration;
import com.zenneren.tasks.CallSimpleWebServiceTask;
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

public class SpotlightMyListFragment extends BaseFragment {

    private SwipeRefreshLayout swipeRefreshLayout;
    private ListRecyclerView listRecyclerView;

    /**
     * Set to true by every successful fetch. While it is true, updateAdapter turns load-more off
     * and the load-more listener only clears the footer, so after the first success no further
     * pages are requested.
     */
    private boolean isLast;
    private int offset;

    private ListAdapter adapter;
    /**
     * Read by fetchData for its id and subscription transaction id, so fetching depends on a
     * Business with businessId being stored in Realm.
     */
    private Business business;
    private long businessId;

    /**
     * Pull-to-refresh runs fetchData in refresh mode. Both the success and error callbacks then
     * stop the spinner and re-enable load-more.
     */
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            fetchData(true);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_offer_list;
    }

    @Override
    public void loadBundleExtras(Bundle extra) {
        super.loadBundleExtras(extra);

        // Without the key, businessId stays 0 and business stays null.
        if (extra.containsKey("id_key")) {
            businessId = extra.getLong("id_key");
            business = realm.where(Business.class).equalTo("id", businessId).findFirst();
        }
    }

    @Override
    protected void updateToolbar() {
        super.updateToolbar();

        if (mActivity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) mActivity;
            mainActivity.updateTitle(getString(R.string.your_spotlight));
            mainActivity.updateToolbarOptions(null);
        }

    }

    @Override
    protected void initObjects() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);

        // The list uses the platform id android.R.id.list rather than an app id, so the layout
        // must declare it that way.
        listRecyclerView = (ListRecyclerView) findViewById(android.R.id.list);

        listRecyclerView.setHasFixedSize(true);
        listRecyclerView.setItemAnimator(new DefaultItemAnimator());
        listRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        listRecyclerView.addItemDecoration(new VerticalSpaceItemDecoration(getResources().getDimensionPixelOffset(R.dimen.dp_10)));

        // Routed to this fragment's onClick, which opens the subscribe screen.
        findViewById(R.id.fabAdd).setOnClickListener(this);
    }

    /**
     * The adapter must exist before updateAdapter and fetchData touch it. The empty updateAdapter
     * call shows the "no spotlight" or "no internet" footer until the first reply arrives. Because
     * isLast starts false, that call also leaves load-more enabled.
     */
    @Override
    protected void startLoad() {
        //Set adapter
        adapter = new ListAdapter(new ArrayList<RealmObject>());
        listRecyclerView.setAdapter(adapter);

        // Update empty view
        updateAdapter(new ArrayList<RealmObject>());

        // Refresh data
        fetchData(false);
    }

    /**
     * Clears the rows first, then fetches in non-refresh mode. The list is rebuilt behind a
     * progress footer instead of the swipe spinner.
     */
    @Override
    public void onRefreshData(String callingClass) {
        super.onRefreshData(callingClass);
        //Refresh data
        adapter.clearList();
        fetchData(false);
    }


    @Override
    public void onClick(View v) {
        // Passes only the business id. A row tap also passes the spotlight id.
        if (v.getId() == R.id.fabAdd && mActivity instanceof MainActivity){

            SpotlightSubscribefragment fragment = new SpotlightSubscribefragment();
            Bundle bundle = new Bundle();
            bundle.putLong("id_key", businessId);
            fragment.setArguments(bundle);
            ((MainActivity) mActivity).getFragmentUtils().pushFragment(fragment, true, true);
        }
    }

    /**
     * isRefresh selects swipe mode: load-more is held off and the spinner is stopped afterwards.
     * Otherwise a progress footer is shown. When offline, only refresh mode reacts, by stopping
     * the spinner; the footer is left as it was.
     */
    private void fetchData(final boolean isRefresh) {
        /** FRESH LOAD REQUEST ONLY WHEN INTERNET CONNECTION IS AVAILABLE */
        if (InternetUtils.isNetworkConnected(getContext())) {
            List<Request> requests = new ArrayList<>();

            // Disabling load-more stops a scroll to the end from starting a second request while
            // the refresh is pending.
            if (isRefresh) {
                adapter.setEnableLoadMore(false);
            } else {
                adapter.updateFooter(LoadMoreFData.ViewType.PROGRESS, null);
            }

            // Every field is sent as text; the + "" turns the numeric ids into strings.
            requests.add(new Request("user_id", loginUser.getUserId() + "", Request.TYPE.TEXT));
            requests.add(new Request("business_id", business.getId() + "", Request.TYPE.TEXT));
            requests.add(new Request("transaction_id", business.getSpotlightSubscriptionData().getTransactionId() + "", Request.TYPE.TEXT));

            new CallWebServiceTask(getContext(), "user/my_spotlight", requests, new OnResponseListener() {
                @Override
                public void onSuccess(String jsonData) {
                    try {
                        JSONArray jaRecords;
                        List<RealmObject> list = null;
                        try {
                            jaRecords = new JSONArray(jsonData);

                            // The transaction is opened before parsing so that parseSportlight
                            // writes into it. The finally block below commits it; when parsing
                            // fails, the error path cancels it before returning early.
                            realm.beginTransaction();
                            // An empty array leaves list null. updateAdapter then adds nothing
                            // and, if no rows remain, shows the error footer.
                            if (jaRecords != null && jaRecords.length() > 0) {
                                list = ApiConstants.parseSportlight(realm, jaRecords);
                            }
                            isLast = true;
                            offset = 0;

                            // Old rows are cleared only when the reply has items. Example: with 3
                            // rows shown, a reply of [] keeps all 3, while a reply with 2
                            // spotlights leaves exactly those 2.
                            if (isRefresh) {
                                if (list != null && list.size() > 0) {
                                    adapter.clearList();
                                }
                                // updateAdapter, called just below, resets load-more to !isLast.
                                // isLast was set true above, so load-more ends up off.
                                adapter.setEnableLoadMore(true);
                                swipeRefreshLayout.setRefreshing(false);
                            }
                            updateAdapter(list);

                        } catch (Exception e) {
                            e.printStackTrace();
                            if (realm != null && !realm.isClosed() && realm.isInTransaction())
                                realm.cancelTransaction();
                            onError(400, "data not valid");
                            return;
                        }
                    } finally {
                        if (realm != null && !realm.isClosed() && realm.isInTransaction())
                            realm.commitTransaction();
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    // Reached either from the task or from the parse catch block above. In refresh
                    // mode it undoes the swipe state, then updateAdapter(null) only recomputes the
                    // footer and load-more state.
                    if (isRefresh) {
                        adapter.setEnableLoadMore(true);
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    updateAdapter(null);

                    // The blocking alert appears only when the adapter reports no items. Its
                    // button calls onBackPressed, leaving the screen.
                    if (adapter.getItemCount() <= 0)
                        AlertUtils.showSimpleAlert(getContext(), getString(R.string.e_error_title), getString(R.string.e_unknown), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onBackPressed();
                            }
                        });
                }
            }).execute();
        } else if (isRefresh) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * The footer is NONE when rows exist. Otherwise it is an ERROR message chosen by connectivity
     * at the moment of the call: "no spotlight" when online, "no internet" when offline.
     */
    private void updateAdapter(List<RealmObject> list) {
        adapter.setEnableLoadMore(!isLast);

        if (list != null)
            adapter.addList(list);

        if (adapter.getItemListCount() > 0) {
            adapter.updateFooter(LoadMoreFData.ViewType.NONE, null);
        } else {
            String s = InternetUtils.isNetworkConnected(getContext()) ? getString(R.string.no_spotlight) : getString(R.string.e_no_internet);
            adapter.updateFooter(LoadMoreFData.ViewType.ERROR, s);
        }
    }

    /**
     * Footer text is black. The load-more listener fetches only while isLast is false; otherwise
     * it just hides the footer.
     */
    private class ListAdapter extends LoadMoreRecyclerBaseAdapter<RealmObject> {
        public ListAdapter(List<RealmObject> list) {
            super(list, listRecyclerView);
            setFooterTextColor(Color.BLACK);

            /** load more spotlights from service */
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
            // Reuses the offer list row layout. The ViewHolder hides its offer-only parts.
            ViewGroup view = (ViewGroup) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_offer_list, parent, false);

            ViewHolder vh = new ViewHolder(view);
            return vh;
        }

        @Override
        protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((ViewHolder) holder).bindData((RealmObject) getItem(position));
        }

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public TextView tvTitle;
            public RoundedImageView rivImage;

            public ViewHolder(ViewGroup itemView) {
                super(itemView);

                tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);

                rivImage = (RoundedImageView) itemView.findViewById(R.id.rivImage);

                // Hides the offer period and survey areas and shows the delete icon. Clicks on the
                // icon and on the whole row both go to onClick, which tells them apart by view id.
                itemView.findViewById(R.id.tvOfferPeriod).setVisibility(View.GONE);
                itemView.findViewById(R.id.rlOfferSurvey).setVisibility(View.GONE);
                itemView.findViewById(R.id.llOfferPeriod).setVisibility(View.GONE);
                itemView.findViewById(R.id.iv_delete_inner).setVisibility(View.VISIBLE);

                itemView.findViewById(R.id.iv_delete_inner).setOnClickListener(this);

                itemView.setOnClickListener(this);
            }

            public void bindData(RealmObject realmObject) {
                // Only Spotlight items get a title and cover image.
                if (realmObject instanceof Spotlight) {
                    Spotlight spotlight =  ((Spotlight)realmObject);
                    tvTitle.setText(spotlight.getTitle());
                    DisplayImageUtils.displayFillCoverImage(rivImage,  spotlight.getCoverImage());
                }
            }

            @Override
            public void onClick(View v) {
                final int position = getAdapterPosition();
                // NO_POSITION occurs while the row is being removed or the layout is still
                // pending, so the click is ignored.
                if (position == RecyclerView.NO_POSITION)
                    return;
                // The cast assumes every list item is a Spotlight. It is done before the branch,
                // so both the delete and open paths use it.
                final Spotlight spotlight = ((Spotlight)getItem(position));
                if(v.getId() == R.id.iv_delete_inner) {
                    AlertUtils.showConfirmAlert(mActivity, getString(R.string.confirm), getString(R.string.confirm_delete_spolight), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            List<Request> mRequests;
                            mRequests = new ArrayList<>();
                            mRequests.add(new Request("spot_id", spotlight.getId() + "", Request.TYPE.TEXT));
                            mRequests.add(new Request("user_id", loginUser.getUserId() + "", Request.TYPE.TEXT));

                            // The progress dialog is dismissed in both the success and error
                            // callbacks.
                            mActivity.progressUtils.showProgressDialog(getString(R.string.pd_wait));

                            new CallSimpleWebServiceTask(mActivity, "user/delete_spotlight", mRequests, new OnResponseListener() {
                                @Override
                                public void onSuccess(String data) {
                                    mActivity.progressUtils.dismissProgressDialog();
                                    AlertUtils.showSuccessToast(mActivity, data);
                                    // Removes the row at the position captured at tap time, and
                                    // animates it with notifyItemRemoved instead of rebinding the
                                    // whole list.
                                    getItemList().remove(position);
                                    notifyItemRemoved(position);
                                    // When the last row is deleted, the footer uses a fixed "No
                                    // data found" text, not the string resource that updateAdapter
                                    // uses.
                                    if (getItemList().size() == 0) {
                                        String s = InternetUtils.isNetworkConnected(mActivity) ? "No data found" : getString(R.string.e_no_internet);
                                        adapter.updateFooter(LoadMoreFData.ViewType.ERROR, s);
                                    }
                                }

                                @Override
                                public void onError(int errorCode, String message) {
                                    mActivity.progressUtils.dismissProgressDialog();
                                    // Shows the server message, or a generic error when it is
                                    // empty. The row stays in the list.
                                    AlertUtils.showErrorToast(mActivity, StringUtils.isEmpty(message) ? getString(R.string.e_unknown) : message);
                                }
                            }).execute();
                        }
                    });
                }else {

                    // Opening a row passes both the spotlight id and the business id to the
                    // subscribe screen.
                    SpotlightSubscribefragment fragment = new SpotlightSubscribefragment();
                    Bundle bundle = new Bundle();
                    bundle.putLong("spotlight_id_key", ((Spotlight)getItem(position)).getId());
                    bundle.putLong("id_key", businessId);
                    fragment.setArguments(bundle);
                    ((MainActivity) mActivity).getFragmentUtils().pushFragment(fragment, true, true);
                }
            }
        }
    }
}
