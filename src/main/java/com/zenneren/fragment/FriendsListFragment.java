/*
 * Lists the signed-in user's accepted friends from the local Realm store, narrows them by a name
 * typed into the search box, and lets each row open that user or end the friendship. Typing stores
 * the text in keyword and calls refreshList, which queries Realm, clears the adapter and refills
 * it through updateAdapter, where the footer and the search box state are set. Pull-to-refresh
 * runs no query itself; it asks a parent FriendsFragment to fetch again. initObjects must run
 * before refreshList, updateAdapter or setRefreshing, since they use the views and adapter it
 * creates, and realm comes from BaseFragment.
 */
package com.zenneren.fragment;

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

public class FriendsListFragment extends BaseFragment {

    private ImageView ivCancelSearch;
    private EditText edtSearch;

    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * This acts only when nested in a FriendsFragment; otherwise the swipe starts the spinner and
     * only a later setRefreshing(false) stops it.
     */
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (getParentFragment() instanceof FriendsFragment) {
                ((FriendsFragment) getParentFragment()).fetchData(true);
            }
        }
    };
    private ListRecyclerView listRecyclerView;
    private FriendsListAdapter adapter;

    /**
     * Current search text, read by refreshList and set through search.
     */
    private String keyword;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_friends_tabs;
    }

    @Override
    protected void initObjects() {
        ivCancelSearch = (ImageView) findViewById(R.id.ivCancelSearch);
        // Hidden until the box holds text; INVISIBLE keeps its space so the field does not shift
        // when the icon appears.
        ivCancelSearch.setVisibility(View.INVISIBLE);
        ivCancelSearch.setOnClickListener(this);

        edtSearch = (MyEditText) findViewById(R.id.edtSearch);
        // Disabled until updateAdapter finds at least one friend, so an empty list cannot be
        // searched.
        edtSearch.setEnabled(false);
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                ivCancelSearch.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
                // Each edit, including the clear from ivCancelSearch, runs a fresh Realm query;
                // clearing passes an empty keyword, which brings back the full list.
                search(s.toString());
            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);

        listRecyclerView = (ListRecyclerView) findViewById(android.R.id.list);
        listRecyclerView.setHasFixedSize(true);
        listRecyclerView.setItemAnimator(new DefaultItemAnimator());
        listRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        listRecyclerView.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(getContext(), R.drawable.divider_white)));
        // Starts empty; rows arrive only through refreshList or updateAdapter.
        adapter = new FriendsListAdapter(new ArrayList<FriendUser>(), listRecyclerView);
        listRecyclerView.setAdapter(adapter);
    }

    /**
     * Nothing is loaded here; the list stays empty until refreshList or updateAdapter is called.
     */
    @Override
    protected void startLoad() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivCancelSearch:
                // Setting empty text fires afterTextChanged, which hides this icon and reruns the
                // search with no filter.
                edtSearch.setText("");
                break;
        }
    }

    public void search(String keyword) {
        this.keyword = keyword;
        refreshList();
    }

    public void setRefreshing(boolean enable) {
        swipeRefreshLayout.setRefreshing(enable);
    }

    /**
     * Rebuilds the list from Realm on every call rather than filtering the rows already shown, so
     * any status change saved in Realm appears on the next call.
     */
    public void refreshList() {
        RealmResults<FriendUser> list;
        // friendStatus 1 marks an accepted friend
        if (StringUtils.isEmpty(keyword)) {
            list = realm.where(FriendUser.class).equalTo("friendStatus", Integer.valueOf(1)).findAll();
        } else {
            // The name match is a case-insensitive substring test: the keyword "an" keeps both
            // "Anna" and "Dan".
            list = realm.where(FriendUser.class).equalTo("friendStatus", Integer.valueOf(1)).contains("name", keyword,
                    Case.INSENSITIVE).findAll();
        }
        // Clearing first makes the query result replace the rows instead of being appended to
        // them.
        adapter.clearList();
        updateAdapter(list);
    }

    /**
     * Appends list, skipping null, and then sets the footer from the adapter's total count rather
     * than from list, so a call with null only refreshes the footer.
     */
    public void updateAdapter(List<FriendUser> list) {
        if (list != null) {
            adapter.addList(list);
        }

        if (adapter.getItemListCount() > 0) {
            // Nothing in this class disables the box again, so a search that matches nobody still
            // leaves it usable for clearing the text.
            edtSearch.setEnabled(true);
            adapter.updateFooter(LoadMoreFData.ViewType.NONE, null);
        } else {
            // An empty result shows an error footer: the not-found text when a network is present
            // and the no-internet text otherwise. A search with no matches also ends up here.
            final String errorMessage;
            errorMessage = InternetUtils.isNetworkConnected(getContext()) ? "No friends found" : getString(R.string.e_no_internet);
            adapter.updateFooter(LoadMoreFData.ViewType.ERROR, errorMessage);
        }
    }

    /**
     * Unlike the other public methods, this one can be called before initObjects has created the
     * adapter.
     */
    public void updateFooter(LoadMoreFData.ViewType type, String message) {
        if (adapter != null)
            adapter.updateFooter(type, message);
    }

    private class FriendsListAdapter extends LoadMoreRecyclerBaseAdapter<FriendUser> {

        public FriendsListAdapter(List<FriendUser> mItemList, RecyclerView mRecyclerView) {
            super(mItemList, mRecyclerView);
            // Paging is off because every row comes from one local query.
            setEnableLoadMore(false);
        }

        @Override
        protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            ViewGroup view = (ViewGroup) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_friends_list, parent, false);

            ViewHolder vh = new ViewHolder(view);
            return vh;
        }

        @Override
        protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            ViewHolder vh = (ViewHolder) holder;
            vh.bindView(getItem(position));
        }

        /**
         * Asks the server to end the friendship by sending the request id with action code 2.
         * Nothing changes locally until the server answers.
         */
        private void removeFromFriend(final FriendUser friendUser) {
            // Proceeds only when the connectivity check returns true.
            if (InternetUtils.checkAndShowAlert(getContext(), false)) {
                List<Request> mRequests = new ArrayList<>();
                mRequests.add(new Request("request_id", "" + friendUser.getRequestId(), Request.TYPE.TEXT));
                mRequests.add(new Request("is_request_action", "2", Request.TYPE.TEXT));

                mActivity.progressUtils.showProgressDialog(getString(R.string.pd_wait));
                new CallSimpleWebServiceTask(getContext(), "friends/friendRequest_action", mRequests, new OnResponseListener() {
                    @Override
                    public void onSuccess(String result) {
                        mActivity.progressUtils.dismissProgressDialog();
                        // Removes the row first, then writes status 2 so later refreshList
                        // queries, which keep only status 1, leave this friend out.
                        remove(friendUser);
                        // Writes to a Realm object must happen inside a transaction.
                        realm.beginTransaction();
                        // friendStatus 2 marks a removed friend
                        friendUser.setFriendStatus(2);
                        realm.commitTransaction();
                        AlertUtils.showSuccessToast(getContext(), result);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        mActivity.progressUtils.dismissProgressDialog();
                        // Falls back to the generic unknown-error text when the server sends no
                        // message.
                        AlertUtils.showErrorToast(getContext(), StringUtils.isEmpty(errorMessage) ? getString(R.string.e_unknown) : errorMessage);
                    }
                }).execute();
            }
        }

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public RoundedImageView rivProfileImage;
            public TextView tvName;
            public ImageView ivRemoveFriend;

            public ViewHolder(View itemView) {
                super(itemView);

                rivProfileImage = (RoundedImageView) itemView.findViewById(R.id.rivProfileImage);
                tvName = (MyTextView) itemView.findViewById(R.id.tvName);
                ivRemoveFriend = (ImageView) itemView.findViewById(R.id.ivRemoveFriend);

                itemView.setOnClickListener(this);
                ivRemoveFriend.setOnClickListener(this);
            }

            public void bindView(FriendUser friend) {
                tvName.setText(friend.getName());
                DisplayImageUtils.displayUserImage(rivProfileImage, friend.getImage());
            }

            @Override
            public void onClick(View v) {
                // A row being removed or not yet laid out has no adapter position, and getItem
                // would then get an invalid index.
                if (getAdapterPosition() == RecyclerView.NO_POSITION)
                    return;
                switch (v.getId()) {
                    case R.id.ivRemoveFriend:
                        // The row and its remove icon share this listener: the icon's id picks
                        // removal, and any other view calls startFriendUserActivity with that
                        // friend's user id.
                        removeFromFriend(getItem(getAdapterPosition()));
                        break;
                    default:
                        mActivity.startFriendUserActivity(getItem(getAdapterPosition()).getUserId());
                }
            }
        }
    }
}
