/*
 * Hosts three tabs (friends, friend requests, friend search) in a pager and owns the network fetch
 * that fills the first two. startLoad selects the requested tab after layout and calls fetchData.
 * fetchData downloads friends and requests, rewrites FriendUser rows in Realm in one transaction
 * and asks both child lists to re-query. The child fragments are created once inside TabsAdapter
 * and reached through its getters, both by this class and by the children for pull-to-refresh and
 * cross-tab updates. Tab labels follow the pager through updatePageSelected.
 */
package com.zenneren.fragment;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.zenneren.R;
import com.zenneren.activity.MainActivity;
import com.zenneren.api.ApiConstants;
import com.zenneren.api.Request;
import com.zenneren.realm.FriendUser;
import com.zenneren.recycle.LoadMoreFData;
import com.zenneren.tasks.CallWebServiceTask;
import com.zenneren.tasks.OnResponseListener;
import com.zenneren.utils.AlertUtils;
import com.zenneren.utils.InternetUtils;
import com.zenneren.widgets.CustomViewPager;
import com.zenneren.widgets.MyTextView;

import io.nlopez.smartlocation.SmartLocation;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendsFragment extends BaseFragment {

    private CustomViewPager pager;
    private TabsAdapter tabsAdapter;

    private TextView tvFriends;
    private TextView tvFriendRequests;
    private TextView tvSearchFriends;

    /**
     * Tab index to open on start, read from the bundle; both 0 and the -1 default leave the first
     * tab showing.
     */
    private int setPos = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_friends;
    }

    @Override
    public void loadBundleExtras(Bundle extra) {
        super.loadBundleExtras(extra);
        // The containsKey check keeps the field at 0 when no index was sent.
        if (extra != null && extra.containsKey("sent_pos_key")) {
            setPos = extra.getInt("sent_pos_key", -1);
        }
    }

    @Override
    protected void updateToolbar() {
        super.updateToolbar();
        // The title is set only when the host is MainActivity.
        if (mActivity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) mActivity;
            mainActivity.updateTitle(getString(R.string.friends));
            mainActivity.updateToolbarOptions(null);
        }
    }

    @Override
    protected void initObjects() {
        tvFriends = (MyTextView) findViewById(R.id.tvFriends);
        tvFriendRequests = (MyTextView) findViewById(R.id.tvFriendRequests);
        tvSearchFriends = (MyTextView) findViewById(R.id.tvSearchFriends);

        tvFriends.setOnClickListener(this);
        tvFriendRequests.setOnClickListener(this);
        tvSearchFriends.setOnClickListener(this);

        pager = (CustomViewPager) findViewById(R.id.pager);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Keeps the label highlight in step with swipes as well as label taps.
            public void onPageSelected(int position) {
                updatePageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tabsAdapter = new TabsAdapter(getChildFragmentManager());
        pager.setAdapter(tabsAdapter);
    }

    /**
     * Positions 0 to 2 select exactly one label; any other position clears all three.
     */
    private void updatePageSelected(int position) {
        tvFriends.setSelected(position == 0);
        tvFriendRequests.setSelected(position == 1);
        tvSearchFriends.setSelected(position == 2);
    }

    @Override
    protected void startLoad() {

        // Posted so it runs after the current layout pass, when the pager can switch pages.
        pager.post(new Runnable() {
            @Override
            public void run() {
                // Only positive indexes move the pager, since 0 is already current.
                if (setPos > 0) {
                    pager.setCurrentItem(setPos);
                }
                updatePageSelected(pager.getCurrentItem());

                fetchData(false);
            }
        });
    }

    /**
     * isRefresh is true for pull-to-refresh, where the spinners must be stopped, and false for the
     * first load, where a progress footer is shown instead. Each path of a refresh ends by
     * clearing both spinners: offline, success, server error, and parse failure through onError.
     */
    public void fetchData(boolean isRefresh) {
        if (!InternetUtils.isNetworkConnected(getContext())) {
            AlertUtils.showErrorToast(getContext(), getString(R.string.w_no_internet));
            // Offline, a first load still shows whatever Realm already holds, while a refresh
            // keeps the current lists and only stops the spinners.
            if (!isRefresh) {
                tabsAdapter.getFriendsListFragment().refreshList();
                tabsAdapter.getFriendRequestsFragment().refreshList();
            } else {
                tabsAdapter.getFriendsListFragment().setRefreshing(false);
                tabsAdapter.getFriendRequestsFragment().setRefreshing(false);
            }
        } else {
            if (!isRefresh) {
                tabsAdapter.updateFooter(LoadMoreFData.ViewType.PROGRESS, null);
            }
            // A missing last location sends "0" for both coordinates.
            Location mLastLoc = SmartLocation.with(mActivity).location().getLastLocation();
            List<Request> requests = new ArrayList<>();
            requests.add(new Request("Limit", "15", Request.TYPE.TEXT));
            requests.add(new Request("deLatitude", mLastLoc != null ? "" + mLastLoc.getLatitude() : "0", Request.TYPE.TEXT));
            requests.add(new Request("deLongitude", mLastLoc != null ? "" + mLastLoc.getLongitude() : "0", Request.TYPE.TEXT));
            requests.add(new Request("user_id", "" + loginUser.getUserId(), Request.TYPE.TEXT));

            new CallWebServiceTask(getContext(), "friends/friends_requestLists", requests, new OnResponseListener() {

                @Override
                public void onSuccess(String jsonData) {
                    try {
                        JSONObject joData = new JSONObject(jsonData);

                        // The status changes and both parses share one transaction, so a failure
                        // cancels them together in the catch block.
                        realm.beginTransaction();

                        // Rows with status 1 and pending received requests (status 0, isSender
                        // true) are moved to status 2 before parsing. Old rows then fail the
                        // requests tab's status-0 query unless parsing writes them again.
                        RealmResults<FriendUser> users = realm.where(FriendUser.class).equalTo("friendStatus", 1).findAll();
                        for (FriendUser user : users) {
                            user.setFriendStatus(2);
                        }

                        users = realm.where(FriendUser.class).equalTo("friendStatus", 0).equalTo("isSender", true).findAll();
                        for (FriendUser user : users) {
                            user.setFriendStatus(2);
                        }

                        JSONArray jaFriends = joData.optJSONArray("friends");
                        if (jaFriends != null && jaFriends.length() > 0) {
                            // The last argument differs per array: 1 for friends and 2 for
                            // requests.
                            ApiConstants.parseFriendUsers(realm, jaFriends, 1);
                        }
                        JSONArray jaFriendsRequest = joData.optJSONArray("friends_request");
                        if (jaFriendsRequest != null && jaFriendsRequest.length() > 0) {
                            ApiConstants.parseFriendUsers(realm, jaFriendsRequest, 2);
                        }

                        realm.commitTransaction();

                        // The children re-query only after the commit, so they read the new data.
                        tabsAdapter.getFriendsListFragment().refreshList();
                        tabsAdapter.getFriendRequestsFragment().refreshList();

                        if (isRefresh) {
                            tabsAdapter.getFriendsListFragment().setRefreshing(false);
                            tabsAdapter.getFriendRequestsFragment().setRefreshing(false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Cancels only while a transaction is open, because an exception thrown
                        // after the commit would otherwise make cancelTransaction fail.
                        if (realm.isInTransaction()) {
                            realm.cancelTransaction();
                        }
                        // Parse failures reuse the error path with a fixed code and message.
                        onError(400, "data not valid");
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    if (isRefresh) {
                        tabsAdapter.getFriendsListFragment().setRefreshing(false);
                        tabsAdapter.getFriendRequestsFragment().setRefreshing(false);
                    }
                    // updateAdapter(null) keeps the existing rows and only sets the footer, so the
                    // error text appears only on an empty list.
                    tabsAdapter.getFriendsListFragment().updateAdapter(null);
                    tabsAdapter.getFriendRequestsFragment().updateAdapter(null);
                }
            }).execute();

        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tvFriends) {
            pager.setCurrentItem(0, true);
        } else if (id == R.id.tvFriendRequests) {
            pager.setCurrentItem(1, true);
        } else if (id == R.id.tvSearchFriends) {
            pager.setCurrentItem(2, true);
        }
    }

    public TabsAdapter getTabsAdapter() {
        return tabsAdapter;
    }

    /**
     * Each tab fragment is built once with the adapter, so getItem and the typed getters return
     * the same instances.
     */
    public class TabsAdapter extends FragmentPagerAdapter {
        /**
         * Three titles fix getCount, which must stay in step with the three entries in FRAGMENTS.
         */
        private final String[] CONTENT = new String[]{getString(R.string.friends), getString(R.string.friend_requests), getString(R.string.search_friends)};
        private final BaseFragment[] FRAGMENTS = new BaseFragment[]{new FriendsListFragment(), new FriendRequestsFragment(), new SearchFriendstFragment()};


        public TabsAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * The casts rely on the order in FRAGMENTS: 0 friends list, 1 requests, 2 search.
         */
        public FriendsListFragment getFriendsListFragment() {
            return (FriendsListFragment) FRAGMENTS[0];
        }

        public FriendRequestsFragment getFriendRequestsFragment() {
            return (FriendRequestsFragment) FRAGMENTS[1];
        }

        public SearchFriendstFragment getSearchFriendstFragment() {
            return (SearchFriendstFragment) FRAGMENTS[2];
        }

        /**
         * Sets the same footer on the two list tabs; the search tab is left out.
         */
        public void updateFooter(LoadMoreFData.ViewType viewType, String message) {
            getFriendsListFragment().updateFooter(viewType, message);
            getFriendRequestsFragment().updateFooter(viewType, message);
        }

        @Override
        public Fragment getItem(int position) {
            return FRAGMENTS[position];
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps any position within the three titles.
            return CONTENT[position % CONTENT.length];
        }

        @Override
        public int getCount() {
            return CONTENT.length;
        }
    }

}
