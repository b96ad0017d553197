/*
 * Shows incoming friend requests stored in Realm as a searchable list and lets the user accept or
 * reject each one. refreshList rebuilds the list from the database, either when the search text
 * changes or when the parent FriendsFragment calls it after its network fetch. updateAdapter then
 * picks the footer and unlocks the search box. Pulling to refresh is handed to the parent, which
 * owns the fetch and later stops this fragment's spinner through setRefreshing. Accept and reject
 * post to the server, drop the row, write the new status to Realm and ask the parent's friends tab
 * to re-query.
 */
package com.zenneren.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.zenneren.R;
import com.zenneren.api.Request;
import com.zenneren.realm.FriendUser;
import com.zenneren.recycle.DividerItemDecoration;
import com.zenneren.recycle.LoadMoreFData;
import com.zenneren.recycle.LoadMoreRecyclerBaseAdapter;
import com.zenneren.tasks.CallSimpleWebServiceTask;
import com.zenneren.tasks.OnResponseListener;
import com.zenneren.utils.AlertUtils;
import com.zenneren.utils.DisplayImageUtils;
import com.zenneren.utils.InternetUtils;
import com.zenneren.utils.StringUtils;
import com.zenneren.widgets.ListRecyclerView;
import com.zenneren.widgets.MyEditText;
import com.zenneren.widgets.MyTextView;

import io.realm.Case;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public class FriendRequestsFragment extends BaseFragment {

    /**
     * Clear-search button, shown only while the search box holds text.
     */
    private ImageView ivCancelSearch;
    private EditText edtSearch;
    private ListRecyclerView listRecyclerView;
    private FriendsListAdapter adapter;
    /**
     * Current filter text, set by search and read by refreshList; null or empty means no filter.
     */
    private String keyword;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_friends_tabs;
    }

    @Override
    protected void initObjects() {
        ivCancelSearch = (ImageView) findViewById(R.id.ivCancelSearch);
        // Starts hidden because the box starts empty; afterTextChanged toggles it from then on.
        ivCancelSearch.setVisibility(View.INVISIBLE);
        ivCancelSearch.setOnClickListener(this);

        edtSearch = (MyEditText) findViewById(R.id.edtSearch);
        // Stays disabled until updateAdapter finds at least one request, so an empty list can't be
        // filtered.
        edtSearch.setEnabled(false);
        edtSearch.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }

            // Runs on every edit, including the clear done in onClick, so setting the text to ""
            // re-runs search with an empty keyword and restores the unfiltered list.
            public void afterTextChanged(Editable s) {
                ivCancelSearch.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
                search(s.toString());
            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        // No refresh happens here; the listener forwards to the parent fragment's network fetch.
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);

        listRecyclerView = (ListRecyclerView) findViewById(android.R.id.list);
        listRecyclerView.setHasFixedSize(true);
        listRecyclerView.setItemAnimator(new DefaultItemAnimator());
        listRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        listRecyclerView.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(getContext(), R.drawable.divider_white)));
        // Starts empty; rows arrive only through updateAdapter.
        adapter = new FriendsListAdapter(new ArrayList<>(), listRecyclerView);
        listRecyclerView.setAdapter(adapter);
    }


    /**
     * Nothing to load here; the parent's fetchData calls refreshList on this fragment.
     */
    @Override
    protected void startLoad() {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivCancelSearch) {
            edtSearch.setText("");
        }
    }

    /**
     * Stores the filter and rebuilds at once, so every keystroke runs a fresh Realm query.
     */
    public void search(String keyword) {
        this.keyword = keyword;
        refreshList();
    }

    public void setRefreshing(boolean refreshing) {
        this.swipeRefreshLayout.setRefreshing(refreshing);
    }

    /**
     * Rebuilds from Realm using rows with friendStatus 0 and isSender true, narrowed by a
     * case-insensitive substring match on name when a keyword is set. For example, keyword "an"
     * keeps "Anna" and "Dan". The adapter is cleared first so the results replace the old rows
     * rather than being appended.
     */
    public void refreshList() {
        RealmResults<FriendUser> list = realm.where(FriendUser.class).equalTo("friendStatus", 0).findAll();
        if (StringUtils.isEmpty(keyword)) {
            list = realm.where(FriendUser.class).equalTo("friendStatus", 0).equalTo("isSender", true).findAll();
        } else {
            list = realm.where(FriendUser.class).equalTo("friendStatus", 0).equalTo("isSender", true).contains("name", keyword, Case.INSENSITIVE).findAll();
        }
        adapter.clearList();
        updateAdapter(list);
    }

    /**
     * A null list adds nothing, which is how the parent's error path reuses this method. The
     * footer is then chosen from the adapter's total count: with rows, there is no footer and
     * search is enabled; without rows, an error footer says either that nothing was found or that
     * there is no internet.
     */
    public void updateAdapter(List<FriendUser> list) {
        if (list != null) {
            adapter.addList(list);
        }
        if (adapter.getItemListCount() > 0) {
            edtSearch.setEnabled(true);
            adapter.updateFooter(LoadMoreFData.ViewType.NONE, null);
        } else {
            String s = InternetUtils.isNetworkConnected(getContext()) ? "No friend requests found" : getString(R.string.e_no_internet);
            adapter.updateFooter(LoadMoreFData.ViewType.ERROR, s);
        }
    }

    /**
     * The null check covers calls made before initObjects has created the adapter.
     */
    public void updateFooter(LoadMoreFData.ViewType viewType, String message) {
        if (adapter != null) {
            adapter.updateFooter(viewType, message);
        }
    }

    /**
     * Only a FriendsFragment parent can refresh. Its fetchData(true) calls setRefreshing(false) on
     * this fragment once it finishes, whether it succeeds or fails.
     */
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            if (getParentFragment() instanceof FriendsFragment) {
                ((FriendsFragment) getParentFragment()).fetchData(true);
            }
        }
    };


    /**
     * Load-more is switched off because the whole request list comes from one Realm query.
     */
    private class FriendsListAdapter extends LoadMoreRecyclerBaseAdapter<FriendUser> {

        public FriendsListAdapter(List<FriendUser> itemList, RecyclerView mRecyclerView) {
            super(itemList, mRecyclerView);
            setEnableLoadMore(false);
        }

        @Override
        protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            ViewGroup itemView = (ViewGroup) LayoutInflater.
                    from(parent.getContext()).
                    inflate(R.layout.item_friend_requests_list, parent, false);

            ViewHolder vh = new ViewHolder(itemView);
            return vh;
        }

        @Override
        protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            ViewHolder vh = (ViewHolder) holder;
            final FriendUser friendUser = getItem(position);
            vh.bindView(friendUser);
        }

        /**
         * The whole row opens the user's profile, while the two icons accept or reject the
         * request.
         */
        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public RoundedImageView rivProfileImage;
            public TextView tvName;
            public ImageView ivAcceptRequest;
            public ImageView ivRejectRequest;

            public ViewHolder(View itemView) {
                super(itemView);
                rivProfileImage = (RoundedImageView) itemView.findViewById(R.id.rivProfileImage);
                tvName = (MyTextView) itemView.findViewById(R.id.tvName);
                ivAcceptRequest = (ImageView) itemView.findViewById(R.id.ivAcceptRequest);
                ivRejectRequest = (ImageView) itemView.findViewById(R.id.ivRejectRequest);

                itemView.setOnClickListener(this);
                ivAcceptRequest.setOnClickListener(this);
                ivRejectRequest.setOnClickListener(this);
            }

            public void bindView(FriendUser user) {
                tvName.setText(user.getName());
                DisplayImageUtils.displayUserImage(rivProfileImage, user.getImage());
            }

            @Override
            public void onClick(View v) {
                // Ignores taps on a row that no longer has an adapter position, such as one just
                // removed after an action.
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }

                // Action codes sent to the server are 1 from the accept icon and 2 from the reject
                // icon. On success the same value becomes the row's friendStatus.
                if (v.getId() == R.id.ivAcceptRequest) {
                    doActionForRequest(getItem(position), 1);
                } else if (v.getId() == R.id.ivRejectRequest) {
                    doActionForRequest(getItem(position), 2);
                } else {
                    // Any other tap on the row opens the user's screen by id.
                    mActivity.startFriendUserActivity(getItem(position).getUserId());
                }
            }
        }


        /**
         * Proceeds only when checkAndShowAlert reports a connection. Sends the request id and
         * action code, and shows a progress dialog that either callback dismisses.
         */
        private void doActionForRequest(FriendUser friendUser, int requestAction) {
            if (InternetUtils.checkAndShowAlert(getContext(), false)) {
                List<Request> mRequests = new ArrayList<>();
                mRequests.add(new Request("request_id", "" + friendUser.getRequestId(), Request.TYPE.TEXT));
                mRequests.add(new Request("is_request_action", "" + requestAction, Request.TYPE.TEXT));

                mActivity.progressUtils.showProgressDialog(getString(R.string.pd_wait));
                new CallSimpleWebServiceTask(getContext(), "friends/friendRequest_action", mRequests, new OnResponseListener() {

                    @Override
                    public void onSuccess(String data) {
                        mActivity.progressUtils.dismissProgressDialog();
                        // The row leaves the adapter here; the status write below also makes it
                        // fail the status-0 filter, so later refreshList calls won't bring it
                        // back.
                        remove(friendUser);
                        // Realm needs an open transaction to modify a stored object.
                        realm.beginTransaction();
                        friendUser.setFriendStatus(requestAction);
                        realm.commitTransaction();

                        AlertUtils.showSuccessToast(getContext(), data);

                        // Makes the parent's friends tab re-query so the change shows there
                        // without a new fetch.
                        Fragment parentFragment = getParentFragment();
                        if (parentFragment != null && parentFragment instanceof FriendsFragment) {
                            ((FriendsFragment) parentFragment).getTabsAdapter().getFriendsListFragment().refreshList();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        mActivity.progressUtils.dismissProgressDialog();
                        // Falls back to a generic message when the server gives none.
                        AlertUtils.showErrorToast(getContext(), StringUtils.isEmpty(message) ? getString(R.string.e_unknown) : message);
                    }
                }).execute();
            }
        }

    }
}
