/*
 * Exercises the friends screen against the in-process server's store. Each test seeds users and
 * friendship records on the server, starts the main activity, and drives the tabs, search fields,
 * row buttons and profile dialog. It then checks both the server's friendship status and the
 * FriendUser the app keeps in Realm. As the assertions read, status 0 is a pending request, 1 a
 * friendship, and 2 what rejecting, cancelling or unfriending leaves.
 */
package com.zenneren;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenneren.activity.FriendUserActivity;
import com.zenneren.activity.MainActivity;
import com.zenneren.activity.ViewMediaActivity;
import com.zenneren.fragment.BaseFragment;
import com.zenneren.fragment.FriendsFragment;
import com.zenneren.realm.FriendUser;
import com.zenneren.recycle.LoadMoreRecyclerBaseAdapter;

import io.realm.Realm;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Friends screen, its three tabs, and another user's profile, with two or more users. */
public class FriendsTest extends AppTest {

    private static long user(String name) {
        // Each user gets a fresh email derived from the name and the same password, so names may
        // repeat across tests while accounts stay distinct; returns the new user's id.
        return server().addUser(name, uniqueEmail(name), "secret1");
    }

    /** A friendship record sent by one user to another, as the server keeps it. */
    private static JSONObject link(long from, long to, int status) throws Exception {
        // Direction matters: user_id is the sender and touser_id the receiver, so link(carl, me,
        // 1) is a friendship Carl started with the signed-in user.
        JSONObject f = new JSONObject().put("user_id", from).put("touser_id", to).put("status", status);
        server().store().insert(Store.FRIENDSHIP, f);
        return f;
    }

    private static int status(long a, long b) {
        // The lookup finds a pair regardless of order: the first test reads status(me, carl) for a
        // record stored as link(carl, me). optInt gives 0 when the record has no status field,
        // which reads the same as a pending request.
        return server().store().friendship(a, b).optInt("status");
    }

    private static FriendUser stored(long id) {
        // Null when the app has never cached this user, so callers that call a getter on it rely
        // on the screen having fetched that user first.
        return Realm.getDefaultInstance().where(FriendUser.class).equalTo("userId", id).findFirst();
    }

    private static RecyclerView list(BaseFragment tab) {
        // getView is null until the tab's view exists, which is why openFriends and the search
        // test wait for it before calling this.
        return tab.getView().findViewById(android.R.id.list);
    }

    private static int count(RecyclerView list) {
        // Counts the loaded data items rather than adapter positions, so a footer row never
        // changes it and the expected values equal numbers of users.
        return ((LoadMoreRecyclerBaseAdapter<?>) list.getAdapter()).getItemListCount();
    }

    /** The shown row of the user with this name. */
    private static View row(RecyclerView list, String name) {
        // texts returns a list, so contains needs a text in the row that equals the name exactly;
        // the first matching position wins.
        for (int i = 0; i < count(list); i++) {
            if (texts(row(list, i)).contains(name)) {
                return row(list, i);
            }
        }
        // Throwing AssertionError fails the test like an assert, which lets a bare call such as
        // row(requests, "Eve") serve as a presence check.
        throw new AssertionError(name + " not listed");
    }

    private static void click(View row, int id) {
        row.findViewById(id).performClick();
        // The condition is already true, so this wait adds only whatever waitUntil does before it
        // first tests its condition.
        waitUntil(() -> true);
    }

    private static FriendsFragment openFriends(MainActivity main) {
        FriendsFragment friends = (FriendsFragment) navigate(main, R.id.nav_friends);
        // Only the friends-list tab is waited for; the other tabs' views are reached through the
        // same adapter later.
        waitUntil(() -> friends.getTabsAdapter().getFriendsListFragment().getView() != null);
        return friends;
    }

    @Test
    public void friendsTabListsFriendsSearchesThemAndUnfriends() throws Exception {
        // Ann has two friendships, Carl→Ann and Ann→Dora, so accepted links count in either
        // direction. She also has one received and one sent request.
        long me = signIn("Ann");
        long carl = user("Carl");
        link(carl, me, 1);
        link(me, user("Dora"), 1);
        link(user("Eve"), me, 0);
        link(me, user("Finn"), 0);
        MainActivity main = (MainActivity) start();
        FriendsFragment friends = openFriends(main);
        RecyclerView friendList = list(friends.getTabsAdapter().getFriendsListFragment());
        // Carl and Dora only: neither pending request is a friend.
        waitUntil(() -> count(friendList) == 2);
        // Only the request Ann received is listed; the one she sent is not.
        RecyclerView requests = list(friends.getTabsAdapter().getFriendRequestsFragment());
        assertEquals(1, count(requests));
        row(requests, "Eve");

        EditText search = friends.getTabsAdapter().getFriendsListFragment().getView().findViewById(R.id.edtSearch);
        // "DOR" finds Dora, so the filter ignores case. The counts are asserted with no wait, so
        // filtering happens as the text changes.
        search.setText("DOR");
        assertEquals(1, count(friendList));
        row(friendList, "Dora");
        search.setText("");
        assertEquals(2, count(friendList));

        // Removing Carl updates both sides: the server record becomes 2 and the cached
        // FriendUser's status follows.
        click(row(friendList, "Carl"), R.id.ivRemoveFriend);
        waitUntil(() -> count(friendList) == 1);
        assertEquals(2, status(me, carl));
        assertEquals(2, stored(carl).getFriendStatus());
    }

    @Test
    public void requestsTabAcceptsAndRejects() throws Exception {
        long me = signIn("Gina");
        long hal = user("Hal");
        long ida = user("Ida");
        link(hal, me, 0);
        link(ida, me, 0);
        MainActivity main = (MainActivity) start();
        FriendsFragment friends = openFriends(main);
        // Switches to the requests tab by clicking its header label.
        friends.getView().findViewById(R.id.tvFriendRequests).performClick();
        RecyclerView requests = list(friends.getTabsAdapter().getFriendRequestsFragment());
        waitUntil(() -> count(requests) == 2);
        RecyclerView friendList = list(friends.getTabsAdapter().getFriendsListFragment());
        // Pending requests do not appear among friends.
        assertEquals(0, count(friendList));

        // Accepting moves the user across tabs: once the request row is gone, the friends list
        // already holds Hal with no separate wait.
        click(row(requests, "Hal"), R.id.ivAcceptRequest);
        waitUntil(() -> count(requests) == 1);
        assertEquals(1, status(me, hal));
        assertEquals(1, count(friendList));

        // Rejecting leaves status 2 locally and on the server and adds nobody to the friends list.
        click(row(requests, "Ida"), R.id.ivRejectRequest);
        waitUntil(() -> count(requests) == 0);
        assertEquals(2, status(me, ida));
        assertEquals(2, stored(ida).getFriendStatus());
        assertEquals(1, count(friendList));
    }

    @Test
    public void searchTabFindsUsersSendsAcceptsAndRejects() throws Exception {
        long me = signIn("Jo");
        // The nanoTime suffix makes the three names match only this test's users, so the search
        // returns exactly three even when other tests' users exist.
        String key = "Qx" + System.nanoTime();
        long one = user(key + " One");
        long two = user(key + " Two");
        long three = user(key + " Three");
        link(two, me, 0);
        link(three, me, 0);
        MainActivity main = (MainActivity) start();
        FriendsFragment friends = openFriends(main);
        friends.getView().findViewById(R.id.tvSearchFriends).performClick();
        waitUntil(() -> friends.getTabsAdapter().getSearchFriendstFragment().getView() != null);
        BaseFragment tab = friends.getTabsAdapter().getSearchFriendstFragment();
        RecyclerView found = list(tab);
        ((EditText) tab.getView().findViewById(R.id.edtSearch)).setText(key.toLowerCase());
        waitUntil(() -> count(found) == 3);

        // By name: One, Three, Two.
        View rowOne = row(found, 0);
        // With the rows sorted by name, index 0 is One, 1 is Three and 2 is Two. One has no
        // relation to Jo, so its row offers a send button.
        assertTrue(texts(rowOne).contains(key + " One"));
        assertEquals(View.VISIBLE, rowOne.findViewById(R.id.ivSendRequest).getVisibility());
        click(rowOne, R.id.ivSendRequest);
        waitUntil(() -> row(found, 0).findViewById(R.id.tvAlreadySent).getVisibility() == View.VISIBLE);
        // The new record has Jo as sender and is pending.
        JSONObject sent = server().store().friendship(me, one);
        assertEquals(me, sent.optLong("user_id"));
        assertEquals(0, sent.optInt("status"));

        // Two sent Jo a request, so its row offers accept instead of send; accepting hides that
        // button and sets status 1.
        assertEquals(View.VISIBLE, row(found, 2).findViewById(R.id.ivAcceptRequest).getVisibility());
        click(row(found, 2), R.id.ivAcceptRequest);
        waitUntil(() -> !row(found, 2).findViewById(R.id.ivAcceptRequest).isShown());
        assertEquals(1, status(me, two));
        // Three's request is rejected: the row goes back to offering a send button and the status
        // becomes 2.
        click(row(found, 1), R.id.ivRejectRequest);
        waitUntil(() -> row(found, 1).findViewById(R.id.ivSendRequest).getVisibility() == View.VISIBLE);
        assertEquals(2, status(me, three));
        // Two, now a friend, offers neither accept nor send.
        View rowTwo = row(found, 2);
        assertFalse(rowTwo.findViewById(R.id.ivAcceptRequest).isShown());
        assertFalse(rowTwo.findViewById(R.id.ivSendRequest).isShown());
    }

    @Test
    public void profileButtonFollowsEveryStateAndPhotoOpens() throws Exception {
        long me = signIn("Kim");
        long lee = user("Lee");
        JSONObject request = link(lee, me, 0);
        // Gives Lee a stored image so the profile photo can be opened at the end.
        server().store().get(Store.USER, lee).put("image", server().store().putFile("lee.png", "image/png", new byte[]{1}));
        MainActivity main = (MainActivity) start();
        main.startFriendUserActivity(lee);
        FriendUserActivity profile = follow(main, FriendUserActivity.class);
        TextView button = profile.findViewById(R.id.profile_add_friend);
        waitUntil(() -> "Lee".equals(((TextView) profile.findViewById(R.id.profile_name)).getText().toString()));
        // A user seen for the first time is kept, with the fetched details.
        assertEquals("Lee", stored(lee).getName());
        // A request Lee sent to Kim shows as pending.
        assertEquals(profile.getString(R.string.request_pending), button.getText().toString());

        // Received: reject.
        answer(profile, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, status(me, lee));
        assertEquals(profile.getString(R.string.add_friend), button.getText().toString());
        // Send, then cancel the request just sent.
        View add = profile.findViewById(R.id.profile_ll_add_friend);
        // Sending a new request makes Kim the sender, so the cached Lee reads isSender false.
        add.performClick();
        // Sent, and the details fetched again (the button shows when the fetch is done).
        waitUntil(() -> button.getText().toString().equals(profile.getString(R.string.request_pending))
                && add.getVisibility() == View.VISIBLE);
        assertEquals(me, server().store().friendship(me, lee).optLong("user_id"));
        assertFalse(stored(lee).isSender());
        // Answering positive on Kim's own pending request cancels it, leaving 2.
        answer(profile, DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, status(me, lee));

        // Lee asks again; the reopened profile accepts, then unfriends.
        request.put("user_id", lee).put("touser_id", me).put("status", 0);
        // Reopening fetches Lee again; the wait is on the cached flags because the dialog's
        // meaning depends on them.
        main.startFriendUserActivity(lee);
        FriendUserActivity again = follow(main, FriendUserActivity.class);
        waitUntil(() -> stored(lee).isSender() && stored(lee).getFriendStatus() == 0);
        // Positive on a request received from Lee accepts it.
        answer(again, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, status(me, lee));
        TextView againButton = again.findViewById(R.id.profile_add_friend);
        assertEquals(again.getString(R.string.friends), againButton.getText().toString());
        // While they are friends the click is answered by no dialog here; the wait is on the
        // cached status reaching 2.
        again.findViewById(R.id.profile_ll_add_friend).performClick();
        waitUntil(() -> stored(lee).getFriendStatus() == 2);
        assertEquals(2, status(me, lee));

        // The photo opens in ViewMediaActivity.
        again.findViewById(R.id.profile_iv).performClick();
        ViewMediaActivity photo = follow(again, ViewMediaActivity.class);
        // Turned, the re-created screen still shows the photo.
        assertNotNull(controller(photo).recreate().get().<ViewPager>findViewById(R.id.viewPager).getAdapter());
    }

    /** Clicks the add-friend button, answers the pending-request dialog and waits for the new label. */
    private static void answer(FriendUserActivity profile, int which) {
        TextView label = profile.findViewById(R.id.profile_add_friend);
        // Taken before the click so the wait can tell when the chosen action has changed the
        // button.
        String before = label.getText().toString();
        profile.findViewById(R.id.profile_ll_add_friend).performClick();
        // The dialog opened by the click is the latest one Robolectric recorded.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(which).performClick();
        // The wait ends only once the label differs, so a choice that leaves it unchanged never
        // satisfies it.
        waitUntil(() -> !label.getText().toString().equals(before));
    }
}
