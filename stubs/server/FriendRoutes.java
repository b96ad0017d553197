// Part of the stand-in for the app's web API (stubs/server): friends (lists, requests, user search, another user's profile).
package server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The friends/* paths. A FRIENDSHIP record has a sender (user_id), a receiver (touser_id) and a
 * status: 0 pending, 1 friends, 2 ended (rejected, cancelled or unfriended). There is at most
 * one record per pair of users; a new request after an ended one reuses it, so a request_id the
 * app holds stays valid. Other users are rendered as ApiConstants.fillFriendUser reads them,
 * with the friendship as the viewer sees it: request_id, is_friend_status and is_sender
 * ("sender" when the viewer sent the request, "receiver" when the viewer got it).
 */
final class FriendRoutes {

    private FriendRoutes() {
    }

    /** ApiConstants.NOTY_SENT_REQ: opens the requests tab of the receiver's friends screen. */
    private static final String NOTY_SENT_REQ = "sent_req";
    /** ApiConstants.NOTY_ACT_REQ: opens the profile of the user who accepted. */
    private static final String NOTY_ACT_REQ = "act_req";

    static void register(ApiServer s) {
        s.route("friends/friends_requestLists", FriendRoutes::lists);
        s.route("friends/friendRequest_action", FriendRoutes::action);
        s.route("friends/get_UserLists", FriendRoutes::search);
        s.route("friends/send_friendsRequests", FriendRoutes::send);
        s.route("friends/get_single_friend_detail", FriendRoutes::detail);
    }

    /** The user at the other end of a friendship from the given user. */
    private static long other(JSONObject f, long userId) {
        return f.optLong("user_id") == userId ? f.optLong("touser_id") : f.optLong("user_id");
    }

    private static String lower(String text) {
        return text == null ? "" : text.toLowerCase(Locale.ROOT);
    }

    /**
     * {"friends":[...], "friends_request":[...]}: the viewer's friends (status 1) by name, and the
     * pending requests the viewer received, newest first. Requests the viewer sent are not listed.
     */
    private static JSONObject lists(Req r) {
        Store s = r.store;
        long me = r.user().optLong("id");
        List<JSONObject> friends = new ArrayList<>();
        for (JSONObject f : s.find(Store.FRIENDSHIP, f -> f.optInt("status") == 1
                && (f.optLong("user_id") == me || f.optLong("touser_id") == me))) {
            JSONObject u = s.get(Store.USER, other(f, me));
            if (u != null) {
                friends.add(u);
            }
        }
        friends.sort(Comparator.comparing((JSONObject u) -> lower(u.optString("name")))
                .thenComparingLong(u -> u.optLong("id")));

        List<JSONObject> received = s.find(Store.FRIENDSHIP, f -> f.optInt("status") == 0
                && f.optLong("touser_id") == me);
        received.sort(Comparator.comparing((JSONObject f) -> f.optString("datetime"))
                .thenComparingLong(f -> f.optLong("id")).reversed());

        JSONArray jaFriends = new JSONArray();
        for (JSONObject u : friends) {
            jaFriends.put(Views.person(s, u, me));
        }
        JSONArray jaRequests = new JSONArray();
        for (JSONObject f : received) {
            JSONObject u = s.get(Store.USER, f.optLong("user_id"));
            if (u != null) {
                jaRequests.put(Views.person(s, u, me));
            }
        }
        JSONObject data = new JSONObject();
        Store.put(data, "friends", jaFriends);
        Store.put(data, "friends_request", jaRequests);
        return ApiServer.ok(data);
    }

    /**
     * request_id with is_request_action 1 accepts a pending request (the sender is notified);
     * 2 ends a pending request (the receiver rejects it or the sender cancels it) or a friendship
     * (unfriend). The record changes for both users.
     */
    private static JSONObject action(Req r) {
        Store s = r.store;
        JSONObject f = s.get(Store.FRIENDSHIP, r.lng("request_id"));
        if (f == null) {
            return ApiServer.fail(404, "Friend request not found");
        }
        int action = r.integer("is_request_action", -1);
        int status = f.optInt("status");
        if (action == 1) {
            if (status != 0) {
                return ApiServer.fail(400, status == 1 ? "You are already friends"
                        : "This friend request is no longer pending");
            }
            Store.put(f, "status", 1);
            long sender = f.optLong("user_id");
            long receiver = f.optLong("touser_id");
            s.addNotification(sender, receiver, NOTY_ACT_REQ, receiver,
                    s.name(Store.USER, receiver) + " accepted your friend request");
            return ApiServer.message("Friend request accepted");
        }
        if (action == 2) {
            if (status != 0 && status != 1) {
                return ApiServer.fail(400, "There is no pending request or friendship to end");
            }
            Store.put(f, "status", 2);
            return ApiServer.message(status == 1 ? "Removed from friends" : "Friend request removed");
        }
        return ApiServer.fail(400, "is_request_action must be 1 (accept) or 2 (reject, cancel or unfriend)");
    }

    /**
     * searchKey matched in the name or email of every other user (ignoring case), by name; each
     * with the friendship as the viewer (user_id) sees it.
     */
    private static JSONObject search(Req r) {
        Store s = r.store;
        long me = r.userId();
        String key = lower(r.str("searchKey"));
        JSONArray ja = new JSONArray();
        if (key.isEmpty()) {
            return ApiServer.ok(ja);
        }
        List<JSONObject> found = s.find(Store.USER, u -> u.optLong("id") != me
                && (lower(u.optString("name")).contains(key) || lower(u.optString("email")).contains(key)));
        found.sort(Comparator.comparing((JSONObject u) -> lower(u.optString("name")))
                .thenComparingLong(u -> u.optLong("id")));
        for (JSONObject u : found) {
            ja.put(Views.person(s, u, me));
        }
        return ApiServer.ok(ja);
    }

    /**
     * As the app sends it: user_id is the user the request goes to and touser_id the signed-in
     * user who sends it. The receiver is notified.
     */
    private static JSONObject send(Req r) {
        Store s = r.store;
        long receiver = r.lng("user_id");
        long sender = r.lng("touser_id");
        if (s.get(Store.USER, sender) == null || s.get(Store.USER, receiver) == null) {
            return ApiServer.fail(404, "User not found");
        }
        if (sender == receiver) {
            return ApiServer.fail(400, "You cannot send a friend request to yourself");
        }
        JSONObject f = s.friendship(sender, receiver);
        if (f != null && f.optInt("status") == 1) {
            return ApiServer.fail(400, "You are already friends");
        }
        if (f != null && f.optInt("status") == 0) {
            return ApiServer.fail(400, f.optLong("user_id") == sender ? "Friend request already sent"
                    : s.name(Store.USER, receiver) + " has already sent you a friend request");
        }
        if (f == null) {
            f = new JSONObject();
        }
        Store.put(f, "user_id", sender);
        Store.put(f, "touser_id", receiver);
        Store.put(f, "status", 0);
        Store.put(f, "datetime", Store.format(new Date(), Store.DATE_TIME));
        if (f.optLong("id") <= 0) {
            s.insert(Store.FRIENDSHIP, f);
        }
        s.addNotification(receiver, sender, NOTY_SENT_REQ, sender,
                s.name(Store.USER, sender) + " sent you a friend request");
        return ApiServer.message("Friend request sent");
    }

    /** [user]: friend_user_id's profile as the viewer (user_id; -1 for a guest) sees it. */
    private static JSONObject detail(Req r) {
        Store s = r.store;
        JSONObject u = s.get(Store.USER, r.lng("friend_user_id"));
        if (u == null) {
            return ApiServer.fail(404, "User not found");
        }
        return ApiServer.ok(new JSONArray().put(Views.person(s, u, r.userId())));
    }
}
