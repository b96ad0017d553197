// Part of the stand-in for the app's web API (stubs/server): events (lists, details, views, likes, wishlist, attendance, reviews, sharing).
package server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The event/* paths a visitor uses. Events are EVENT records; an event without an event_type is a
 * "custom" one (what users create), "live" ones carry event_type "live". Views, likes, wishlist
 * favourites, shares and attendance are Store relations on (kind event, event id); attendance keeps
 * the answer as its value (1 attending, 2 not attending, 3 maybe). Reviews and star ratings with a
 * comment are COMMENT records.
 * <p>
 * The app sends the event under "relation_id" (EventDetailsFragment, RateDialogFragment) or
 * "event_id" (MyEventDetailsFragment, QR reader, share, give ratings), and the acting user under
 * "user_id" (or "touser_id" for event/add_attendee): each handler takes either. Details, likes,
 * views and wishlist marks are ContentRoutes' handlers, shared by every kind.
 */
final class EventRoutes {

    private EventRoutes() {
    }

    static void register(ApiServer s) {
        // ApiConstants.ALL_EVENTS_METHOD is "event/lists " (trailing space, sent as %20);
        // ApiServer.answer finds this route for it by the trimmed path.
        s.route("event/lists", EventRoutes::lists);
        s.route("event/detail", r -> ContentRoutes.detail(r, Store.EVENT, "event_id"));
        s.route("event/add_view", r -> ContentRoutes.view(r, Store.EVENT));
        s.route("event/like", r -> ContentRoutes.like(r, Store.EVENT));
        s.route("event/favourite", r -> ContentRoutes.favourite(r, Store.EVENT));
        s.route("event/add_attendee", EventRoutes::addAttendee);
        s.route("event/attendeeList", EventRoutes::attendeeList);
        s.route("event/rattingList", EventRoutes::ratingList);
        s.route("event/add_ratting", EventRoutes::addRating);
        s.route("event/post_comments", EventRoutes::postComment);
        s.route("event/share_event_with_friends", EventRoutes::shareWithFriends);
    }

    // ---------------------------------------------------------------- helpers

    /** The acting user: user_id, else touser_id; a 404 answer when there is none. */
    private static long actor(Req r) {
        long uid = r.lng("user_id", r.lng("touser_id"));
        if (r.store.get(Store.USER, uid) == null) {
            throw new ApiServer.Fail(404, "User not found");
        }
        return uid;
    }

    /** The event's type, "custom" when it has none. */
    static String eventType(JSONObject e) {
        String t = e.optString("event_type").trim();
        return t.isEmpty() ? "custom" : t;
    }

    // ---------------------------------------------------------------- lists

    /**
     * One page (Offset/Limit) of events as a plain array, as parseEvents reads it. Filters:
     * event_type (custom/live; all when not sent), searchKey (title, description, venue, place,
     * category, city), cityID, category_id, start_time/end_time (yyyy-MM-dd; without them ended
     * events are left out) and iRadius around deLatitude/deLongitude in DistanceType units. Nearest
     * first with a location, else newest first. A caller that sends ads_id (the business ids of
     * the ad rows it already shows) gets one footer ad of another business after a non-empty page.
     */
    private static JSONObject lists(Req r) {
        Store s = r.store;
        String type = r.str("event_type");
        String from = Views.date(r.str("start_time"), Store.DATE);
        String to = Views.date(r.str("end_time"), Store.DATE);
        boolean range = !from.isEmpty() || !to.isEmpty();

        List<JSONObject> kept = new ArrayList<>();
        for (JSONObject e : s.all(Store.EVENT)) {
            if ((type.isEmpty() || eventType(e).equalsIgnoreCase(type))
                    && (range ? Views.overlaps(e, from, to) : Views.upcoming(e))
                    && ContentRoutes.searchMatches(r, e.optString("title"), e.optString("description"),
                    e.optString("venue"), e.optString("location"), s.name(Store.CATEGORY, e.optLong("category_id")),
                    s.name(Store.CITY, e.optLong("cityID")))
                    && ContentRoutes.idMatches(r, "cityID", e.optLong("cityID"))
                    && ContentRoutes.idMatches(r, "category_id", e.optLong("category_id"))
                    && ContentRoutes.placeMatches(r, Store.EVENT, e)) {
                kept.add(e);
            }
        }
        List<JSONObject> sorted = HomeRoutes.sorted(s, Store.EVENT, kept, r);
        JSONArray page = Views.renderAll(s, Store.EVENT, r.page(sorted, r.offset()), r);
        if (page.length() > 0 && r.has("ads_id")) {
            List<JSONObject> ads = ContentRoutes.ads(r);
            if (!ads.isEmpty()) {
                page.put(ContentRoutes.adRow(s, Store.EVENT, ads.get(0)));
            }
        }
        return ApiServer.ok(page);
    }

    // ---------------------------------------------------------------- attendance

    /**
     * Records the user's answer: invitation_status 1 attending, 2 not attending, 3 maybe, 0 no
     * answer. Without a status the attending mark is turned over (1 / no answer).
     */
    private static JSONObject addAttendee(Req r) {
        JSONObject e = ContentRoutes.item(r, Store.EVENT);
        long uid = actor(r);
        long id = e.optLong("id");
        int status;
        if (r.has("invitation_status")) {
            status = r.integer("invitation_status", 0);
            if (status < 0 || status > 3) {
                return ApiServer.fail(400, "invitation_status must be 0, 1, 2 or 3");
            }
        } else {
            status = r.store.value(Store.ATTEND, Store.EVENT, id, uid) == 1 ? 0 : 1;
        }
        r.store.relate(Store.ATTEND, Store.EVENT, id, uid, status);
        switch (status) {
            case 1:
                return ApiServer.message("You are attending this event");
            case 2:
                return ApiServer.message("You are not attending this event");
            case 3:
                return ApiServer.message("You may attend this event");
            default:
                return ApiServer.message("Your answer was removed");
        }
    }

    /**
     * The users attending (status 1), in the order they answered. A paged call (Offset/Limit,
     * MyEventDetailsFragment) gets {"records":[...],"offset","is_last"}; otherwise data is the
     * whole array (EventDetailsFragment reads it from the raw body's "data").
     */
    private static JSONObject attendeeList(Req r) {
        JSONObject e = ContentRoutes.item(r, Store.EVENT);
        long id = e.optLong("id");
        List<JSONObject> people = new ArrayList<>();
        for (long uid : r.store.users(Store.ATTEND, Store.EVENT, id)) {
            JSONObject u = r.store.get(Store.USER, uid);
            if (u != null && r.store.value(Store.ATTEND, Store.EVENT, id, uid) == 1) {
                JSONObject p = Views.person(r.store, u, r.userId());
                Store.put(p, "event_id", id);
                people.add(p);
            }
        }
        if (r.has("Offset") || r.has("Limit")) {
            return ApiServer.ok(ApiServer.page(people, r));
        }
        return ApiServer.ok(new JSONArray(people));
    }

    // ---------------------------------------------------------------- reviews

    /** The event's reviews (with or without a star), newest first, paged: {"data":[...]}. */
    private static JSONObject ratingList(Req r) {
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject c : Views.comments(r.store, Store.EVENT, ContentRoutes.item(r, Store.EVENT).optLong("id"))) {
            items.add(0, Views.review(r.store, c));
        }
        return ApiServer.ok(ApiServer.dataPage(items, r));
    }

    /**
     * A review from RateDialogFragment: star and comment. Answers the review with the event's new
     * total_ratting and avg_ratting, and a message.
     */
    private static JSONObject addRating(Req r) {
        JSONObject e = ContentRoutes.item(r, Store.EVENT);
        long uid = actor(r);
        String comment = r.need("comment");
        JSONObject c = r.store.addComment(uid, Store.EVENT, e.optLong("id"), comment, Math.max(0, Math.min(5, r.dbl("star", 0))));
        return ApiServer.ok(Views.totals(r.store, Views.review(r.store, c), Store.EVENT, e.optLong("id")), "Thank you for your review");
    }

    /** A star rating with a comment from GiveRatingsFragment; data is the comment (comment_id). */
    private static JSONObject postComment(Req r) {
        JSONObject e = ContentRoutes.item(r, Store.EVENT);
        long uid = actor(r);
        String comment = r.need("comment");
        double rate = r.dbl("rate", 0);
        if (rate <= 0) {
            return ApiServer.fail(400, "rate is required");
        }
        JSONObject c = r.store.addComment(uid, Store.EVENT, e.optLong("id"), comment, Math.min(5, rate));
        return ApiServer.ok(Views.comment(r.store, c));
    }

    // ---------------------------------------------------------------- sharing

    /**
     * Shares the event with friends_ids (comma separated): each of them that is an accepted friend
     * of the user gets an "evt_share" notification that opens the event. The share is counted
     * once per user.
     */
    private static JSONObject shareWithFriends(Req r) {
        JSONObject e = ContentRoutes.item(r, Store.EVENT);
        long uid = actor(r);
        long id = e.optLong("id");
        int sent = 0;
        for (long fid : r.ids("friends_ids")) {
            JSONObject f = r.store.friendship(uid, fid);
            if (fid == uid || f == null || f.optInt("status") != 1) {
                continue;
            }
            if (r.store.addNotification(fid, uid, "evt_share", id,
                    "shared the event \"" + e.optString("title") + "\" with you") != null) {
                sent++;
            }
        }
        if (sent == 0) {
            return ApiServer.fail(400, "Select at least one of your friends");
        }
        r.store.relate(Store.SHARE, Store.EVENT, id, uid, 1);
        return ApiServer.message("Event shared with " + sent + (sent == 1 ? " friend" : " friends"));
    }
}
