/*
 * Runs a live friend search while the user types. Every edit of the search box calls search, which
 * either clears the list or posts the keyword, the last known location and the user id to
 * friends/get_UserLists. Replies are parsed into FriendUser objects inside a realm transaction.
 * They are shown only if their keyword still equals sentKeyword, so replies to earlier keystrokes
 * that arrive late are dropped. The inner adapter shows each user's friendship state and posts
 * send, accept or reject actions, writing the new status into the stored object and redrawing the
 * row on success. displayProgress swaps the search icon for a spinner and, on an empty list, shows
 * a progress footer.
 */
package com.zenneren.fragment;

import android.location.Location;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.zenneren.R;
import com.zenneren.api.ApiConstants;
import com.zenneren.api.Request;
import com.zenneren.realm.FriendUser;
import com.zenneren.recycle.DividerItemDecoration;
import com.zenneren.recycle.LoadMoreFData;
import com.zenneren.recycle.LoadMoreRecyclerBaseAdapter;
import com.zenneren.tasks.CallSimpleWebServiceTask;
import com.zenneren.tasks.CallWebServiceTask;
import com.zenneren.tasks.OnResponseListener;
import com.zenneren.utils.AlertUtils;
import com.zenneren.utils.DisplayImageUtils;
import com.zenneren.utils.InternetUtils;
import com.zenneren.utils.StringUtils;
import com.zenneren.widgets.ListRecyclerView;
import com.zenneren.widgets.MyEditText;
import com.zenneren.widgets.MyTextView;

import io.nlopez.smartlocation.SmartLocation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class SearchFriendstFragment extends BaseFragment {

    private FriendsListAdapter adapter;
    private ProgressBar progressBar;
    private ImageView ivSearchIc, ivCancelSearch;
    private EditText edtSearch;
    private ListRecyclerView listRecyclerView;
    /**
     * Latest text from the search box; fetchData reads it to build the searchKey parameter and to
     * stamp the request.
     */
    private String keyword;
    /** The keyword of the last request sent; only its answer is shown. Null after the box is cleared. */
    private String sentKeyword;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_friends_tabs;
    }

    @Override
    protected void initObjects() {
        ivSearchIc = (ImageView) findViewById(R.id.ivSearchIc);
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh is turned off, so results change only through the search box.
        swipeRefreshLayout.setEnabled(false);
        ivCancelSearch = (ImageView) findViewById(R.id.ivCancelSearch);
        // Starts hidden; afterTextChanged shows it once the box holds any text and hides it again
        // when the box is emptied.
        ivCancelSearch.setVisibility(View.INVISIBLE);
        ivCancelSearch.setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        edtSearch = (MyEditText) findViewById(R.id.edtSearch);

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, including the setText("") from the cancel icon, so clearing
                // the box also resets the list through search.
                ivCancelSearch.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
                search(s.toString());
            }
        });

        listRecyclerView = (ListRecyclerView) findViewById(android.R.id.list);

        listRecyclerView.setHasFixedSize(true); // Setting the recycler layout to fixed
        listRecyclerView.setItemAnimator(new DefaultItemAnimator()); // Setting an Item animator
        listRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        listRecyclerView.addItemDecoration(new DividerItemDecoration(
                        ContextCompat.getDrawable(getContext(), R.drawable.divider_white))
        );

        // The list starts empty; nothing is requested until the user types.
        adapter = new FriendsListAdapter(new ArrayList<FriendUser>(), listRecyclerView);
        listRecyclerView.setAdapter(adapter);
    }

    @Override
    protected void startLoad() {
        // Only resets the icon and spinner to idle; no search is sent on load.
        displayProgress(false);
    }

    public void displayProgress(boolean isShowProgress) {
        // The progress footer is added only when the list is empty, so rows from the previous
        // keyword stay visible while a new search runs: with 5 rows shown, only the spinner
        // appears.
        if (isShowProgress && adapter.getItemListCount() <= 0)
            updateFooter(LoadMoreFData.ViewType.PROGRESS, null);
        ivSearchIc.setVisibility(isShowProgress ? View.GONE : View.VISIBLE);
        progressBar.setVisibility(isShowProgress ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // The resulting text change runs afterTextChanged, which calls search("") and clears the
        // results.
        if (v.getId() == R.id.ivCancelSearch)
            edtSearch.setText("");
    }

    public void search(String keyword) {
        this.keyword = keyword;
        // Setting sentKeyword to null makes every reply still in flight fail its equals check, so
        // a late reply cannot refill a cleared list.
        if (StringUtils.isEmpty(keyword)) {
            sentKeyword = null;
            adapter.clearList();
            displayProgress(false);
        }
        else
            fetchData();
    }

    private void fetchData() {
        // When offline only a toast is shown; sentKeyword keeps its old value, so a reply still
        // pending for that older keyword can still be displayed.
        if (!InternetUtils.isNetworkConnected(getContext())) {
            AlertUtils.showErrorToast(getContext(), getString(R.string.w_no_internet));
        } else {
            displayProgress(true);
            // The last known fix may be null, for example before any location was obtained; both
            // coordinates are then sent as "0".
            Location mLastLoc = SmartLocation.with(mActivity).location().getLastLocation();
            List<Request> requests = new ArrayList<>();
            requests.add(new Request("deLatitude", mLastLoc != null ? mLastLoc.getLatitude() + "" : "0", Request.TYPE.TEXT));
            requests.add(new Request("deLongitude", mLastLoc != null ? mLastLoc.getLongitude() + "" : "0", Request.TYPE.TEXT));
            requests.add(new Request("user_id", loginUser.getUserId() + "", Request.TYPE.TEXT));
            requests.add(new Request("searchKey", keyword, Request.TYPE.TEXT));

            // requestKeyword is fixed for this request, while sentKeyword is overwritten by every
            // later send. Example: typing "ab" then "abc" sends two requests; if the "ab" reply
            // arrives after "abc" was sent, "ab".equals("abc") is false and it is ignored.
            final String requestKeyword = keyword;
            sentKeyword = keyword;
            new CallWebServiceTask(getContext(), "friends/get_UserLists", requests, new OnResponseListener() {
                @Override
                public void onSuccess(String jsonData) {
                    List<FriendUser> listSearchUsers = null;
                    try {
                        // Parsing runs inside a realm transaction that the finally block commits
                        // whether parsing succeeded or threw, as long as the realm is still open.
                        realm.beginTransaction();
                        JSONArray jaData = new JSONArray(jsonData);
                        // An empty array leaves listSearchUsers null, which updateAdapter treats
                        // as no results: the list is cleared and the error footer is shown.
                        if (jaData != null && jaData.length() > 0)
                            listSearchUsers = ApiConstants.parseFriendUsers(realm, jaData, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Malformed JSON goes through the same path as a failed request, clearing
                        // the list if this keyword is still current.
                        onError(400, "data not valid");
                    } finally {
                        if (realm != null && !realm.isClosed())
                            realm.commitTransaction();
                    }
                    if (requestKeyword.equals(sentKeyword))
                        updateAdapter(listSearchUsers);
                }

                @Override
                public void onError(int errorCode, String message) {
                    if (requestKeyword.equals(sentKeyword))
                        updateAdapter(null);
                }
            }).execute();
        }
    }

    /**
     * Hides the spinner, then replaces or clears the rows and picks the footer from the resulting
     * count. With no rows, connectivity is checked again to choose between "No friends found" and
     * the no-internet message.
     */
    public void updateAdapter(List<FriendUser> list) {
        displayProgress(false);
        if (list != null)
            adapter.updateList(list);
        else
            adapter.clearList();
        if (adapter.getItemListCount() > 0)
            adapter.updateFooter(LoadMoreFData.ViewType.NONE, null);
        else {
            String s = InternetUtils.isNetworkConnected(getContext()) ? "No friends found" : getString(R.string.e_no_internet);
            adapter.updateFooter(LoadMoreFData.ViewType.ERROR, s);
        }
    }

    /**
     * adapter is only set in initObjects, so an earlier call does nothing.
     */
    public void updateFooter(LoadMoreFData.ViewType type, String msg) {
        if (adapter != null)
            adapter.updateFooter(type, msg);
    }

    /**
     * Load-more is switched off in the constructor, so a search shows all rows at once and the
     * footer only shows progress or empty-result messages.
     */
    private class FriendsListAdapter extends LoadMoreRecyclerBaseAdapter<FriendUser> {

        public FriendsListAdapter(List<FriendUser> itemList, RecyclerView mRecyclerView) {
            super(itemList, mRecyclerView);
            setEnableLoadMore(false);
        }

        @Override
        protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            ViewGroup view = (ViewGroup) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_search_friends_list, parent, false);
            ViewHolder vh = new ViewHolder(view);
            return vh;
        }

        @Override
        protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((ViewHolder) holder).bindView(getItem(position));
        }

        /**
         * friendStatus comes from the row's click handler: 1 for accept, 2 for reject. On success
         * the new status is written into the FriendUser inside a realm transaction, and
         * notifyItemChanged re-runs bindView for that row. Status 1 hides every action; status 2
         * falls into bindView's last branch and shows the send icon again.
         */
        private void doActionForRequest(final FriendUser friendUser, final int friendStatus, final int position) {
            // Returns false when offline, and then nothing is sent.
            if (InternetUtils.checkAndShowAlert(getContext(), false)) {
                List<Request> mRequests = new ArrayList<>();
                mRequests.add(new Request("request_id", friendUser.getRequestId() + "", Request.TYPE.TEXT));
                mRequests.add(new Request("is_request_action", friendStatus + "", Request.TYPE.TEXT));
                // Blocking dialog; both callbacks dismiss it before doing anything else.
                mActivity.progressUtils.showProgressDialog(getString(R.string.pd_wait));
                new CallSimpleWebServiceTask(getContext(), "friends/friendRequest_action", mRequests, new OnResponseListener() {
                    @Override
                    public void onSuccess(String data) {
                        mActivity.progressUtils.dismissProgressDialog();
                        realm.beginTransaction();
                        friendUser.setFriendStatus(friendStatus);
                        realm.commitTransaction();
                        notifyItemChanged(position);
                        AlertUtils.showSuccessToast(getContext(), data);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        mActivity.progressUtils.dismissProgressDialog();
                        AlertUtils.showErrorToast(getContext(), StringUtils.isEmpty(message) ? getString(R.string.e_unknown) : message);
                    }
                }).execute();
            }
        }

        /**
         * Sends the listed user's id as user_id and the logged-in user's id as touser_id. On
         * success the row is set to status 0 with isSender false, which bindView draws as the
         * already-sent label with no action icons.
         */
        private void sendFriendRequest(final FriendUser friendUser, final int position) {
            if (InternetUtils.checkAndShowAlert(getContext(), false)) {
                List<Request> mRequests = new ArrayList<>();
                mRequests.add(new Request("user_id", friendUser.getUserId() + "", Request.TYPE.TEXT));
                mRequests.add(new Request("touser_id", loginUser.getUserId() + "", Request.TYPE.TEXT));
                mActivity.progressUtils.showProgressDialog(getString(R.string.pd_wait));
                new CallSimpleWebServiceTask(getContext(), "friends/send_friendsRequests", mRequests, new OnResponseListener() {
                    @Override
                    public void onSuccess(String data) {
                        mActivity.progressUtils.dismissProgressDialog();
                        realm.beginTransaction();
                        friendUser.setFriendStatus(0);
                        friendUser.setSender(false);
                        realm.commitTransaction();
                        notifyItemChanged(position);
                        AlertUtils.showSuccessToast(getContext(), data);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        mActivity.progressUtils.dismissProgressDialog();
                        AlertUtils.showErrorToast(getContext(), StringUtils.isEmpty(message) ? getString(R.string.e_unknown) : message);
                    }
                }).execute();
            }
        }

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public RoundedImageView rivProfileImage;
            public TextView tvName, tvEmail, tvAlreadySent;
            public ImageView ivSendRequest, ivAcceptRequest, ivRejectRequest;

            public ViewHolder(View itemView) {
                super(itemView);
                rivProfileImage = (RoundedImageView) itemView.findViewById(R.id.rivProfileImage);
                tvName = (MyTextView) itemView.findViewById(R.id.tvName);
                tvEmail = (MyTextView) itemView.findViewById(R.id.tvEmail);
                ivSendRequest = (ImageView) itemView.findViewById(R.id.ivSendRequest);
                tvAlreadySent = (MyTextView) itemView.findViewById(R.id.tvAlreadySent);
                ivAcceptRequest = (ImageView) itemView.findViewById(R.id.ivAcceptRequest);
                ivRejectRequest = (ImageView) itemView.findViewById(R.id.ivRejectRequest);

                itemView.setOnClickListener(this);
                ivSendRequest.setOnClickListener(this);
                ivAcceptRequest.setOnClickListener(this);
                ivRejectRequest.setOnClickListener(this);
            }

            /**
             * Chooses the row's controls from friendStatus. With 1 every action is hidden. With 0,
             * isSender true shows accept and reject, and false shows the already-sent label. Any
             * other value shows only the send icon. Each branch sets every control it relies on,
             * because recycled holders keep the visibility left by a previous row.
             */
            public void bindView(FriendUser friendUser) {
                tvName.setText(friendUser.getName());
                tvEmail.setText(friendUser.getEmail());
                DisplayImageUtils.displayUserImage(rivProfileImage, friendUser.getImage());
                if (friendUser.getFriendStatus() == 1) {
                    tvAlreadySent.setVisibility(View.GONE);
                    ivSendRequest.setVisibility(View.GONE);
                    ivAcceptRequest.setVisibility(View.GONE);
                    ivRejectRequest.setVisibility(View.GONE);
                } else if (friendUser.getFriendStatus() == 0) {
                    if (friendUser.isSender()) {
                        tvAlreadySent.setVisibility(View.GONE);
                        ivAcceptRequest.setVisibility(View.VISIBLE);
                        ivRejectRequest.setVisibility(View.VISIBLE);
                    } else {
                        tvAlreadySent.setVisibility(View.VISIBLE);
                        ivAcceptRequest.setVisibility(View.GONE);
                        ivRejectRequest.setVisibility(View.GONE);
                    }
                    ivSendRequest.setVisibility(View.GONE);
                } else {
                    tvAlreadySent.setVisibility(View.GONE);
                    ivSendRequest.setVisibility(View.VISIBLE);
                    ivAcceptRequest.setVisibility(View.GONE);
                    ivRejectRequest.setVisibility(View.GONE);
                }
            }

            @Override
            public void onClick(View v) {
                int position = getAdapterPosition();
                // NO_POSITION occurs while the row is being removed or the adapter is being
                // refreshed; the click is ignored instead of reading a missing item.
                if (position == RecyclerView.NO_POSITION)
                    return;
                if (v.getId() == R.id.ivSendRequest) {
                    sendFriendRequest(getItem(position), position);
                } else if (v.getId() == R.id.ivAcceptRequest) {
                    doActionForRequest(getItem(position), 1, position);
                } else if (v.getId() == R.id.ivRejectRequest) {
                    doActionForRequest(getItem(position), 2, position);
                } else
                    mActivity.startFriendUserActivity(getItem(position).getUserId());
            }
        }
    }
}
