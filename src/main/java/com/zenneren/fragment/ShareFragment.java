/*
 * Builds a screen for sharing one event, business or offer with friends. loadBundleExtras loads
 * that item from Realm, and initObjects wires a friend token field and a friend list. startLoad
 * fills the header and calls fetchData, which stores friend rows from the server in Realm;
 * refreshList then queries Realm and refills the adapter. Ticking a row adds or removes a token in
 * the field, and the field's token listener keeps listSelected in step. The save menu action posts
 * the selected friends' user ids to the share endpoint for whichever item was loaded.
 */
package com.zenneren.fragment;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.tokenautocomplete.TokenCompleteTextView;
import com.zenneren.R;
import com.zenneren.api.ApiConstants;
import com.zenneren.api.Request;
import com.zenneren.realm.Business;
import com.zenneren.realm.Event;
import com.zenneren.realm.FriendUser;
import com.zenneren.realm.Offer;
import com.zenneren.recycle.DividerItemDecoration;
import com.zenneren.recycle.LoadMoreFData;
import com.zenneren.recycle.LoadMoreRecyclerBaseAdapter;
import com.zenneren.tasks.CallSimpleWebServiceTask;
import com.zenneren.tasks.CallWebServiceTask;
import com.zenneren.tasks.OnResponseListener;
import com.zenneren.utils.AlertUtils;
import com.zenneren.utils.DateUtils;
import com.zenneren.utils.DisplayImageUtils;
import com.zenneren.utils.InternetUtils;
import com.zenneren.utils.LogM;
import com.zenneren.utils.StringUtils;
import com.zenneren.utils.BundleKey;
import com.zenneren.widgets.FriendsCompletionView;
import com.zenneren.widgets.ListRecyclerView;
import com.zenneren.widgets.MyTextView;

import io.nlopez.smartlocation.SmartLocation;
import io.realm.Case;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareFragment extends BaseFragment {

    private ImageView ivCoverPhoto;
    private TextView tvTitle;
    private TextView tvDate;
    private TextView tvLocation;

    /**
     * loadBundleExtras sets at most one of these three, and that one decides the header text and
     * the share endpoint; a missing id leaves it null because findFirst returns null when no row
     * matches.
     */
    private Event event;
    private Business business;
    private Offer offer;

    private FriendsCompletionView edtCompletionView;
    private ListRecyclerView listRecyclerView;
    private FriendsListAdapter adapter;

    /**
     * This is the filter text from the token field; when it is null or empty, refreshList skips
     * the name filter.
     */
    private String keyword;
    /**
     * Only the token listener below changes this list, so it always holds the same users as the
     * tokens in the field.
     */
    private List<FriendUser> listSelected;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_share;
    }

    @Override
    public void loadBundleExtras(Bundle extra) {
        super.loadBundleExtras(extra);
        // If dataType matches none of the three constants, no item is loaded, and the header and
        // share request get no item data.
        long id = extra.getLong("id_key");
        int dataType = extra.getInt("data_type_key");
        if (dataType == BundleKey.DATA_EVENTS) {
            event = realm.where(Event.class).equalTo("id", id).findFirst();
        } else if (dataType == BundleKey.DATA_BUSINESS) {
            business = realm.where(Business.class).equalTo("id", id).findFirst();
        } else if (dataType == BundleKey.DATA_SPECIAL_OFFERS) {
            offer = realm.where(Offer.class).equalTo("id", id).findFirst();
        }
    }

    @Override
    protected void initObjects() {
        // Without this call onCreateOptionsMenu is not invoked and the save action never appears.
        setHasOptionsMenu(true);
        listSelected = new ArrayList<>();

        ivCoverPhoto = (ImageView) findViewById(R.id.ivCoverPhoto);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvDate = (TextView) findViewById(R.id.tvDate);
        tvLocation = (TextView) findViewById(R.id.tvLocation);

        edtCompletionView = (FriendsCompletionView) findViewById(R.id.completionView);
        // The field stays disabled until updateAdapter lists at least one friend; nothing in this
        // class disables it again.
        edtCompletionView.setEnabled(false);
        FriendUser[] people = {
                new FriendUser("Nolan Pryce", "nolan@example.com"),
                new FriendUser("Margaret Smith", "margaret@example.com"),
                new FriendUser("Max Jordan", "max@example.com"),
                new FriendUser("Meg Peterson", "meg@example.com"),
                new FriendUser("Amanda Johnson", "amanda@example.com"),
                new FriendUser("Terry Anderson", "terry@example.com"),
        };
        // Rows never touch listSelected directly; they call addObject or removeObject, which
        // arrive here, so tokens typed or removed in the field and rows ticked in the list share
        // one source.
        edtCompletionView.setTokenListener(new TokenCompleteTextView.TokenListener<FriendUser>() {
            @Override
            public void onTokenAdded(FriendUser token) {
                listSelected.add(token);
            }

            @Override
            public void onTokenRemoved(FriendUser token) {
                listSelected.remove(token);
            }
        });
        edtCompletionView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit re-runs the Realm query through search and refreshList, using the
                // field's text without its tokens as the keyword.
                search(edtCompletionView.getTextCleaned());
            }
        });

        listRecyclerView = (ListRecyclerView) findViewById(android.R.id.list);
        listRecyclerView.setHasFixedSize(true);
        listRecyclerView.setItemAnimator(new DefaultItemAnimator());
        listRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        listRecyclerView.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(getContext(), R.drawable.divider_gray)));

        // The adapter starts empty, and refreshList replaces its whole content each time.
        adapter = new FriendsListAdapter(new ArrayList<FriendUser>(), listRecyclerView);
        listRecyclerView.setAdapter(adapter);
    }

    @Override
    protected void startLoad() {
        // In the offer branch the location view holds the description with its icon removed, and
        // the date view shows a range such as "start - end". Only the event branch hides the
        // location view when it is empty.
        if (event != null) {
            tvTitle.setText(event.getTitle());
            DisplayImageUtils.displayCoverImage((ImageView) findViewById(R.id.ivCoverPhoto), event.getCoverImage());
            if (StringUtils.isEmpty(event.getLocation())) {
                tvLocation.setVisibility(View.GONE);
            } else {
                tvLocation.setVisibility(View.VISIBLE);
                tvLocation.setText(event.getLocation());
            }
            tvDate.setText(DateUtils.getDisplayDateTime(event.getStartTime()));
        } else if (business != null) {
            tvTitle.setText(business.getTitle());
            DisplayImageUtils.displayCoverImage((ImageView) findViewById(R.id.ivCoverPhoto), business.getCoverImage());
            tvLocation.setText(business.getLocation());
            tvDate.setText(DateUtils.getDisplayDateTime(business.getDatetime()));
        } else if (offer != null) {
            tvTitle.setText(offer.getTitle());
            DisplayImageUtils.displayCoverImage((ImageView) findViewById(R.id.ivCoverPhoto), offer.getCoverImage());
            tvLocation.setText(offer.getDescription());
            tvLocation.setCompoundDrawablePadding(0);
            tvLocation.setCompoundDrawables(null, null, null, null);
            tvDate.setText(DateUtils.getDisplayShortDate(offer.getStartDate()) + " - " + DateUtils.getDisplayShortDate(offer.getEndDate()));
        }

        // Friends are fetched after the header is filled, so the header shows even if the request
        // fails.
        fetchData();
    }

    private void fetchData() {
        // When offline, the screen still shows the friends cached in Realm by calling refreshList.
        if (!InternetUtils.isNetworkConnected(getContext())) {
            AlertUtils.showErrorToast(getContext(), getString(R.string.w_no_internet));
            refreshList();
        } else {
            // The progress footer appears only when the list is empty, so cached rows stay visible
            // while the request runs.
            if (adapter.getItemListCount() <= 0) {
                adapter.updateFooter(LoadMoreFData.ViewType.PROGRESS, null);
            }

            // The last known location may be null; in that case "0" is sent for both latitude and
            // longitude.
            Location mLastLoc = SmartLocation.with(mActivity).location().getLastLocation();

            List<Request> requests = new ArrayList<>();
            requests.add(new Request("Limit", "15", Request.TYPE.TEXT));
            requests.add(new Request("deLatitude", (mLastLoc != null ? (mLastLoc.getLatitude() + "") : "0"), Request.TYPE.TEXT));
            requests.add(new Request("deLongitude", (mLastLoc != null ? (mLastLoc.getLongitude() + "") : "0"), Request.TYPE.TEXT));
            requests.add(new Request("user_id", "" + loginUser.getUserId(), Request.TYPE.TEXT));
            new CallWebServiceTask(getContext(), "friends/friends_requestLists", requests, new OnResponseListener() {
                @Override
                public void onSuccess(String jsonData) {
                    try {

                        JSONObject joData = new JSONObject(jsonData);

                        // One transaction covers both arrays, so either both parsed sets are
                        // committed or neither is.
                        realm.beginTransaction();
                        JSONArray jaFriends = joData.optJSONArray("friends");
                        if (jaFriends != null && jaFriends.length() > 0) {
                            // The friends array is parsed with 1 and the requests array with 2;
                            // refreshList later lists only rows whose friendStatus is 1.
                            ApiConstants.parseFriendUsers(realm, jaFriends, 1);
                        }
                        JSONArray jaFriendsRequest = joData.optJSONArray("friends_request");
                        if (jaFriendsRequest != null && jaFriendsRequest.length() > 0) {
                            ApiConstants.parseFriendUsers(realm, jaFriendsRequest, 2);
                        }

                        realm.commitTransaction();

                        refreshList();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // The transaction is still open only if the failure came before commit;
                        // cancelling drops the partial parse, and the fallback then shows what
                        // Realm held before.
                        if (realm.isInTransaction()) {
                            realm.cancelTransaction();
                        }
                        // onError ignores the code and the message; both paths end in refreshList.
                        onError(400, "data not valid");
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    refreshList();
                }
            }).execute();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_share, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the save action is handled here; any other item goes to the superclass and its
        // result is returned.
        boolean processed = true;
        if (item.getItemId() == R.id.action_save) {
            checkAndShareWithFriends();
        } else {
            processed = super.onOptionsItemSelected(item);
        }
        return processed;
    }

    public void search(String keyword) {
        this.keyword = keyword;
        refreshList();
    }

    /**
     * The query keeps rows with friendStatus 1 and, if a keyword is set, names containing it in
     * any case. For example, the keyword "ar" matches names containing "AR", "Ar" or "ar".
     */
    public void refreshList() {
        RealmResults<FriendUser> list;
        if (StringUtils.isEmpty(keyword)) {
            list = realm.where(FriendUser.class).equalTo("friendStatus", 1).findAll();
        } else {
            list = realm.where(FriendUser.class).equalTo("friendStatus", 1).contains("name", keyword, Case.INSENSITIVE).findAll();
        }
        LogM.e(keyword + " : " + list.size());
        // Clearing first means the list shows only the current query's rows, never those of an
        // earlier keyword.
        adapter.clearList();
        updateAdapter(list);
    }

    public void updateAdapter(List<FriendUser> list) {
        if (list != null) {
            adapter.addList(list);
        }

        // Any listed friend enables the token field and hides the footer; an empty result shows an
        // error footer in its place.
        if (adapter.getItemListCount() > 0) {
            edtCompletionView.setEnabled(true);
            adapter.updateFooter(LoadMoreFData.ViewType.NONE, null);
        } else {
            // Connectivity is checked at the moment of display, so an empty list reads as "no
            // friends" when online and as a connection error when offline.
            String s = InternetUtils.isNetworkConnected(getContext()) ? "No friends found" : getString(R.string.e_no_internet);
            adapter.updateFooter(LoadMoreFData.ViewType.ERROR, s);
        }
    }

    @Override
    public void onClick(View view) {

    }

    private void checkAndShareWithFriends() {
        // Sharing needs at least one selected friend and a network connection; either check
        // failing only shows a toast.
        if (listSelected.size() <= 0) {
            AlertUtils.showErrorToast(getActivity(), getString(R.string.e_select_friends));
        } else if (!InternetUtils.isNetworkConnected(getContext())) {
            AlertUtils.showErrorToast(getContext(), getString(R.string.e_no_internet));
        } else {
            // The endpoint path and the id parameter name are chosen by whichever item was loaded,
            // in the same order as the header branches.
            String method = "";
            List<Request> mRequests = new ArrayList<>();
            mRequests.add(new Request("user_id", (loginUser.getUserId() + ""), Request.TYPE.TEXT));
            if (event != null) {
                method = "event/share_event_with_friends";
                mRequests.add(new Request("event_id", (event.getId() + ""), Request.TYPE.TEXT));
            } else if (business != null) {
                method = "business/share_business_with_friends";
                mRequests.add(new Request("business_id", (business.getId() + ""), Request.TYPE.TEXT));
            } else if (offer != null) {
                method = "business/share_offer_with_friends";
                mRequests.add(new Request("offer_id", (offer.getId() + ""), Request.TYPE.TEXT));
            }
            // Ids are joined in the order the tokens were added; for example, users 4, 9 and 12
            // give "4,9,12".
            StringBuilder sb = new StringBuilder();
            for (FriendUser user : listSelected) {
                if (sb.length() > 0) sb.append(",");
                sb.append(user.getUserId());
            }
            mRequests.add(new Request("friends_ids", sb.toString(), Request.TYPE.TEXT));
            // The dialog is dismissed in both callbacks, so it closes whether the request succeeds
            // or fails.
            mActivity.progressUtils.showProgressDialog(getString(R.string.pd_wait));
            new CallSimpleWebServiceTask(getContext(), method, mRequests, new OnResponseListener() {
                @Override
                public void onSuccess(String data) {
                    mActivity.progressUtils.dismissProgressDialog();
                    // The success toast shows the raw response text, and then the screen closes
                    // through the activity's back handling.
                    AlertUtils.showSuccessToast(getContext(), data);
                    mActivity.onBackPressed();
                }

                @Override
                public void onError(int errorCode, String message) {
                    mActivity.progressUtils.dismissProgressDialog();
                    // A null or empty server message is replaced by the generic error string.
                    AlertUtils.showErrorToast(getContext(), (StringUtils.isEmpty(message) ? getString(R.string.e_unknown) : message));
                }
            }).execute();
        }
    }

    /**
     * Load-more is switched off, so the footer serves only for the progress, empty and error
     * states set by this fragment.
     */
    private class FriendsListAdapter extends LoadMoreRecyclerBaseAdapter<FriendUser> {

        public FriendsListAdapter(List<FriendUser> list, RecyclerView mRecyclerView) {
            super(list, mRecyclerView);
            setEnableLoadMore(false);
            setFooterTextColor(ContextCompat.getColor(ShareFragment.this.getContext(), R.color.textBlack));
        }

        @Override
        protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            ViewGroup view = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_share_with_friends, parent, false);
            ViewHolder vh = new ViewHolder(view);
            return vh;
        }

        @Override
        protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((ViewHolder) holder).bindView(getItem(position));
        }

        /**
         * A tap on the row toggles the checkbox, and the checkbox change then adds or removes the
         * token, so both paths reach listSelected through the token listener.
         */
        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
            public RoundedImageView rivProfileImage;
            public TextView tvName;
            public CheckBox checkBox;

            public ViewHolder(View itemView) {
                super(itemView);
                rivProfileImage = (RoundedImageView) itemView.findViewById(R.id.rivProfileImage);
                tvName = (MyTextView) itemView.findViewById(R.id.tvName);
                checkBox = (CheckBox) itemView.findViewById(R.id.checkBox);
                checkBox.setOnCheckedChangeListener(this);
                itemView.setOnClickListener(this);
            }

            public void bindView(FriendUser user) {
                tvName.setText(user.getName());
                DisplayImageUtils.displayUserImage(rivProfileImage, user.getImage());
                // Detach the listener so restoring the checked state doesn't add or remove tokens
                checkBox.setOnCheckedChangeListener(null);
                // Views are recycled, so the checked state must be rebuilt from listSelected on
                // every bind or a reused row would show another user's state.
                checkBox.setChecked(listSelected.contains(user));
                checkBox.setOnCheckedChangeListener(this);
            }

            @Override
            public void onClick(View v) {
                // Toggling here fires onCheckedChanged, which updates the tokens.
                checkBox.setChecked(!checkBox.isChecked());
            }

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    // The user is read at the holder's current adapter position, and addObject
                    // then reaches onTokenAdded, which appends to listSelected.
                    edtCompletionView.addObject(getItem(getAdapterPosition()));
                } else {
                    edtCompletionView.removeObject(getItem(getAdapterPosition()));
                }
            }
        }
    }
}
