// Part of the stand-in for the app's web API (stubs/server): renders stored records as the JSON the app's parsers read.
package server;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns Store records into answer objects, adding what is computed from the state: counts,
 * averages, the viewer's flags (from the request's user_id), names of linked records, and the
 * distance from the request's deLatitude/deLongitude in its DistanceType (KM or MILE). Field
 * names follow the parsers in ApiConstants.
 */
public final class Views {

    private Views() {
    }

    // ---------------------------------------------------------------- users

    /** The signed-in user, as ApiConstants.parseUser reads it. */
    public static JSONObject user(Store s, JSONObject u) {
        long id = u.optLong("id");
        JSONObject jo = new JSONObject();
        put(jo, "user_id", id);
        put(jo, "id", id);
        for (String k : new String[]{"name", "email", "image", "fb_id", "gplus_id", "phone", "work_email",
                "work_phone", "address", "categories", "is_notification", "notification_sound", "distance_type",
                "fb_link", "twitter_link", "gplus_link", "description", "fav_book", "fav_music", "fav_food",
                "fav_drink", "fav_place"}) {
            put(jo, k, u.optString(k));
        }
        put(jo, "my_business_count", s.find(Store.BUSINESS, b -> b.optLong("user_id") == id).size());
        put(jo, "my_event_count", s.find(Store.EVENT, e -> e.optLong("user_id") == id).size());
        put(jo, "notification_count", s.unreadCount(id));
        return jo;
    }

    /**
     * Another user as a list entry (ApiConstants.fillFriendUser), seen by the viewer: with their
     * friendship's request_id, is_friend_status and is_sender ("sender" when the viewer sent it).
     */
    public static JSONObject person(Store s, JSONObject u, long viewerId) {
        long id = u.optLong("id");
        JSONObject jo = new JSONObject();
        put(jo, "user_id", id);
        put(jo, "id", id);
        for (String k : new String[]{"name", "email", "work_email", "phone", "work_phone", "image",
                "distance_type", "fb_link", "twitter_link", "gplus_link", "description", "fav_book",
                "fav_music", "fav_food", "fav_drink", "fav_place"}) {
            put(jo, k, u.optString(k));
        }
        put(jo, "userImage", u.optString("image"));
        JSONObject f = viewerId > 0 ? s.friendship(viewerId, id) : null;
        if (f != null) {
            put(jo, "request_id", f.optLong("id"));
            put(jo, "is_friend_status", f.optInt("status"));
            put(jo, "is_sender", f.optLong("user_id") == viewerId ? "sender" : "receiver");
        }
        return jo;
    }

    private static JSONArray people(Store s, List<Long> ids, long viewerId) {
        JSONArray ja = new JSONArray();
        for (long id : ids) {
            JSONObject u = s.get(Store.USER, id);
            if (u != null) {
                ja.put(person(s, u, viewerId));
            }
        }
        return ja;
    }

    // ---------------------------------------------------------------- ratings and comments

    /** Comment/rating records of a target, oldest first. */
    public static List<JSONObject> comments(Store s, String kind, long id) {
        return s.find(Store.COMMENT, c -> c.optString("kind").equals(kind) && c.optLong("target_id") == id);
    }

    /** A comment as the app's comment parsers read it. */
    public static JSONObject comment(Store s, JSONObject c) {
        JSONObject u = s.get(Store.USER, c.optLong("user_id"));
        JSONObject jo = new JSONObject();
        put(jo, "comment_id", c.optLong("id"));
        put(jo, "user_id", c.optLong("user_id"));
        put(jo, "name", u != null ? u.optString("name") : "");
        put(jo, "userImage", u != null ? u.optString("image") : "");
        put(jo, "comment", c.optString("comment"));
        put(jo, "rate", c.optDouble("rate", 0));
        put(jo, "datetime", c.optString("datetime"));
        return jo;
    }

    /**
     * A review row as RateDialogFragment reads it (ArticleCommentData: name, image, comment, star
     * "4" or "3.5") with the comment fields besides.
     */
    public static JSONObject review(Store s, JSONObject c) {
        JSONObject jo = comment(s, c);
        double rate = c.optDouble("rate", 0);
        put(jo, "image", jo.optString("userImage"));
        put(jo, "star", rate == Math.rint(rate) ? String.valueOf((long) rate) : String.valueOf(rate));
        return jo;
    }

    /** Adds total_ratting and avg_ratting: the count and average (one decimal) of a target's stars. */
    public static JSONObject totals(Store s, JSONObject jo, String kind, long id) {
        int count = 0;
        double sum = 0;
        for (JSONObject c : comments(s, kind, id)) {
            double r = c.optDouble("rate", 0);
            if (r > 0) {
                count++;
                sum += r;
            }
        }
        put(jo, "total_ratting", count);
        put(jo, "avg_ratting", count == 0 ? 0 : Math.round(sum / count * 10) / 10.0);
        return jo;
    }

    /** Adds the totals, is_rated, the viewer's rate and CommentedusersLists. */
    private static double rate(Store s, JSONObject jo, String kind, long id, long viewerId) {
        double mine = 0;
        JSONArray commented = new JSONArray();
        for (JSONObject c : comments(s, kind, id)) {
            if (c.optDouble("rate", 0) > 0 && c.optLong("user_id") == viewerId) {
                mine = c.optDouble("rate", 0);
            }
            if (!c.optString("comment").isEmpty()) {
                commented.put(comment(s, c));
            }
        }
        totals(s, jo, kind, id);
        put(jo, "is_rated", mine > 0 ? 1 : 0);
        put(jo, "CommentedusersLists", commented);
        return mine;
    }

    /** Likes, views, shares, wishlist and the viewer's flags for a target. */
    private static void social(Store s, JSONObject jo, String kind, long id, long viewerId) {
        double mine = rate(s, jo, kind, id, viewerId);
        int liked = s.has(Store.LIKE, kind, id, viewerId) ? 1 : 0;
        int shared = s.has(Store.SHARE, kind, id, viewerId) ? 1 : 0;
        int fav = s.has(Store.FAVOURITE, kind, id, viewerId) ? 1 : 0;
        put(jo, "total_likes", s.count(Store.LIKE, kind, id));
        put(jo, "total_views", s.count(Store.VIEW, kind, id));
        put(jo, "total_shares", s.count(Store.SHARE, kind, id));
        put(jo, "totalshare", s.count(Store.SHARE, kind, id));
        put(jo, "is_view", s.has(Store.VIEW, kind, id, viewerId) ? 1 : 0);
        put(jo, "is_Like", liked);
        put(jo, "is_favourite", fav);
        put(jo, "is_user_exits", s.get(Store.USER, viewerId) != null);
        JSONObject me = new JSONObject();
        put(me, "is_like", liked);
        put(me, "is_share", shared);
        put(me, "is_favourite", fav);
        put(me, "is_rated", mine > 0 ? 1 : 0);
        put(me, "rate", mine);
        if (kind.equals(Store.EVENT)) {
            put(me, "userEventAttendanceStatus", s.value(Store.ATTEND, kind, id, viewerId));
        }
        put(jo, "LoggedinUserDetail", new JSONArray().put(me));
        put(jo, "LikedusersLists", people(s, s.users(Store.LIKE, kind, id), viewerId));
    }

    private static void owner(Store s, JSONObject jo, long ownerId, long viewerId) {
        JSONObject u = s.get(Store.USER, ownerId);
        put(jo, "user_id", ownerId);
        put(jo, "owner", u != null ? u.optString("name") : "");
        put(jo, "owner_image", u != null ? u.optString("image") : "");
        put(jo, "CreatedUserData", u != null ? new JSONArray().put(person(s, u, viewerId)) : new JSONArray());
    }

    // ---------------------------------------------------------------- distance

    /** Whether the request carries a location (deLatitude/deLongitude not both 0). */
    public static boolean hasLocation(Req r) {
        return r.dbl("deLatitude", 0) != 0 || r.dbl("deLongitude", 0) != 0;
    }

    /** Distance from the request's location in its DistanceType; -1 when either place is unknown. */
    public static double distance(Req r, double lat, double lng) {
        if (!hasLocation(r) || (lat == 0 && lng == 0)) {
            return -1;
        }
        double km = km(r.dbl("deLatitude", 0), r.dbl("deLongitude", 0), lat, lng);
        return r.str("DistanceType").equalsIgnoreCase("MILE") ? km / 1.609344 : km;
    }

    /** Kilometres between two places (haversine). */
    public static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static double shown(double d) {
        return d < 0 ? 0 : Math.round(d * 100) / 100.0;
    }

    /** Latitude and longitude of any located record (business, event, offer, article, city). */
    public static double[] place(Store s, String kind, JSONObject rec) {
        switch (kind) {
            case Store.EVENT:
                return new double[]{rec.optDouble("lat", 0), rec.optDouble("lng", 0)};
            case Store.OFFER:
            case Store.SPOTLIGHT: {
                JSONObject b = s.get(Store.BUSINESS, rec.optLong("business_id"));
                return b == null ? new double[]{0, 0} : place(s, Store.BUSINESS, b);
            }
            case Store.NEWS: {
                JSONObject c = s.get(Store.CITY, rec.optLong("cityID"));
                return c == null ? new double[]{0, 0} : place(s, Store.CITY, c);
            }
            default:
                return new double[]{rec.optDouble("latitude", 0), rec.optDouble("longitude", 0)};
        }
    }

    // ---------------------------------------------------------------- dates

    /** Re-formats a stored date to the given server pattern; "" when it does not parse. */
    public static String date(String value, String pattern) {
        Date d = Store.parseDate(value);
        return d == null ? "" : Store.format(d, pattern);
    }

    /** Whether today lies within [start, end] (each end open when empty). */
    public static boolean current(String start, String end) {
        String today = Store.format(new Date(), Store.DATE);
        String from = date(start, Store.DATE);
        String to = date(end, Store.DATE);
        return (from.isEmpty() || from.compareTo(today) <= 0) && (to.isEmpty() || to.compareTo(today) >= 0);
    }

    /** Whether an event has not ended yet. */
    public static boolean upcoming(JSONObject e) {
        Date end = Store.parseDate(e.optString("end_time", e.optString("start_time")));
        return end == null || !end.before(new Date());
    }

    /** Whether a dated record's days (start_time/end_time) overlap [from, to] (yyyy-MM-dd; either end open when empty). */
    public static boolean overlaps(JSONObject rec, String from, String to) {
        String start = date(rec.optString("start_time"), Store.DATE);
        String end = date(rec.optString("end_time"), Store.DATE);
        if (end.isEmpty()) {
            end = start;
        }
        return (from.isEmpty() || end.isEmpty() || end.compareTo(from) >= 0)
                && (to.isEmpty() || start.isEmpty() || start.compareTo(to) <= 0);
    }

    // ---------------------------------------------------------------- content

    public static JSONObject category(JSONObject c) {
        JSONObject jo = new JSONObject();
        put(jo, "id", c.optLong("id"));
        put(jo, "name", c.optString("name"));
        put(jo, "image", c.optString("image"));
        put(jo, "type", c.optInt("type"));
        return jo;
    }

    public static JSONObject city(JSONObject c) {
        JSONObject jo = new JSONObject();
        put(jo, "id", c.optLong("id"));
        put(jo, "name", c.optString("name"));
        put(jo, "latitude", c.optDouble("latitude", 0));
        put(jo, "longitude", c.optDouble("longitude", 0));
        return jo;
    }

    /** Copies the stored fields that are not computed ones. */
    private static JSONObject copy(JSONObject rec) {
        JSONObject jo = new JSONObject();
        for (Iterator<String> it = rec.keys(); it.hasNext(); ) {
            String k = it.next();
            if (!k.equals("password")) {
                put(jo, k, rec.opt(k));
            }
        }
        return jo;
    }

    public static JSONObject business(Store s, JSONObject b, Req r) {
        long id = b.optLong("id");
        long viewer = r.userId();
        JSONObject jo = copy(b);
        put(jo, "type", "business");
        put(jo, "list_type", b.optString("list_type", "list"));
        put(jo, "business_id", id);
        put(jo, "datetime", date(b.optString("datetime"), Store.DATE_TIME));
        put(jo, "distance", shown(distance(r, b.optDouble("latitude", 0), b.optDouble("longitude", 0))));
        put(jo, "category_name", s.name(Store.CATEGORY, b.optLong("category_id")));
        put(jo, "city_name", s.name(Store.CITY, b.optLong("cityID")));
        owner(s, jo, b.optLong("user_id"), viewer);
        social(s, jo, Store.BUSINESS, id, viewer);
        put(jo, "medias", b.optJSONArray("medias") != null ? b.optJSONArray("medias") : new JSONArray());
        put(jo, "offer_count", s.find(Store.OFFER, o -> o.optLong("business_id") == id).size());
        put(jo, "spotlight_count", s.find(Store.SPOTLIGHT, o -> o.optLong("business_id") == id).size());
        put(jo, "ads_count", s.find(Store.ADS_SUBSCRIPTION, o -> o.optLong("business_id") == id).size());
        put(jo, "Ads_subscription_data", subscription(s, Store.ADS_SUBSCRIPTION, id));
        put(jo, "Offer_subscription_data", subscription(s, Store.OFFER_SUBSCRIPTION, id));
        put(jo, "Spotlight_subscription_data", subscription(s, Store.SPOTLIGHT_SUBSCRIPTION, id));
        return jo;
    }

    /** The newest subscription of a business, with remaining_days from its end_time. */
    private static JSONArray subscription(Store s, String kind, long businessId) {
        // is_active and the counts are as of now, whichever path renders the business.
        OwnerRoutes.refreshSubscriptions(s);
        List<JSONObject> subs = s.find(kind, o -> o.optLong("business_id") == businessId);
        JSONArray ja = new JSONArray();
        if (!subs.isEmpty()) {
            JSONObject jo = copy(subs.get(subs.size() - 1));
            Date end = Store.parseDate(jo.optString("end_time"));
            if (end != null) {
                long days = (end.getTime() - System.currentTimeMillis()) / 86_400_000L;
                put(jo, "remaining_days", Math.max(0, days));
            }
            ja.put(jo);
        }
        return ja;
    }

    public static JSONObject event(Store s, JSONObject e, Req r) {
        long id = e.optLong("id");
        long viewer = r.userId();
        JSONObject jo = copy(e);
        put(jo, "type", "event");
        put(jo, "list_type", e.optString("list_type", "list"));
        put(jo, "start_time", date(e.optString("start_time"), Store.DATE_TIME));
        put(jo, "end_time", date(e.optString("end_time"), Store.DATE_TIME));
        put(jo, "datetime", date(e.optString("datetime"), Store.DATE_TIME));
        put(jo, "distance", shown(distance(r, e.optDouble("lat", 0), e.optDouble("lng", 0))));
        JSONObject cat = s.get(Store.CATEGORY, e.optLong("category_id"));
        put(jo, "category_name", cat != null ? cat.optString("name") : "");
        if (cat != null) {
            JSONObject cd = new JSONObject();
            put(cd, "CategoryName", cat.optString("name"));
            put(cd, "CategoryImage", cat.optString("image"));
            put(jo, "CategoryData", new JSONArray().put(cd));
        }
        put(jo, "city_name", s.name(Store.CITY, e.optLong("cityID")));
        owner(s, jo, e.optLong("user_id"), viewer);
        social(s, jo, Store.EVENT, id, viewer);
        put(jo, "totallike", s.count(Store.LIKE, Store.EVENT, id));
        put(jo, "is_attend", s.value(Store.ATTEND, Store.EVENT, id, viewer));
        JSONArray attendee = new JSONArray();
        for (long uid : s.users(Store.ATTEND, Store.EVENT, id)) {
            JSONObject u = s.get(Store.USER, uid);
            if (u != null && s.value(Store.ATTEND, Store.EVENT, id, uid) == 1) {
                JSONObject a = person(s, u, viewer);
                put(a, "event_id", id);
                attendee.put(a);
            }
        }
        put(jo, "attendee", attendee);
        put(jo, "medias", e.optJSONArray("medias") != null ? e.optJSONArray("medias") : new JSONArray());
        return jo;
    }

    /** Whether an offer or spotlight is on: not switched off (is_active 0) and within its dates. */
    public static boolean active(JSONObject rec) {
        return rec.optInt("is_active", 1) == 1 && current(rec.optString("start_time"), rec.optString("end_time"));
    }

    public static JSONObject offer(Store s, JSONObject o, Req r) {
        long id = o.optLong("id");
        long viewer = r.userId();
        JSONObject jo = copy(o);
        JSONObject b = s.get(Store.BUSINESS, o.optLong("business_id"));
        put(jo, "offer_id", id);
        put(jo, "type", "offer");
        put(jo, "list_type", o.optString("list_type", "list"));
        put(jo, "start_time", date(o.optString("start_time"), Store.DATE));
        put(jo, "end_time", date(o.optString("end_time"), Store.DATE));
        put(jo, "is_active", active(o) ? 1 : 0);
        double[] at = place(s, Store.OFFER, o);
        put(jo, "latitude", at[0]);
        put(jo, "longitude", at[1]);
        put(jo, "distance", shown(distance(r, at[0], at[1])));
        put(jo, "business_name", b != null ? b.optString("title") : "");
        put(jo, "cityID", b != null ? b.optLong("cityID") : 0);
        put(jo, "city_name", b != null ? s.name(Store.CITY, b.optLong("cityID")) : "");
        put(jo, "category_id", b != null ? b.optLong("category_id") : 0);
        put(jo, "category_name", b != null ? s.name(Store.CATEGORY, b.optLong("category_id")) : "");
        owner(s, jo, o.optLong("user_id"), viewer);
        social(s, jo, Store.OFFER, id, viewer);
        return jo;
    }

    public static JSONObject spotlight(Store s, JSONObject p, Req r) {
        long id = p.optLong("id");
        long viewer = r.userId();
        JSONObject jo = copy(p);
        JSONObject b = s.get(Store.BUSINESS, p.optLong("business_id"));
        put(jo, "type", "spotlight");
        put(jo, "name", p.has("name") ? p.optString("name") : p.optString("title"));
        put(jo, "list_type", p.optString("list_type", "list"));
        put(jo, "is_active", active(p) ? 1 : 0);
        double[] at = place(s, Store.SPOTLIGHT, p);
        put(jo, "distance", shown(distance(r, at[0], at[1])));
        put(jo, "business_name", b != null ? b.optString("title") : "");
        put(jo, "city_name", b != null ? s.name(Store.CITY, b.optLong("cityID")) : "");
        put(jo, "category_name", b != null ? s.name(Store.CATEGORY, b.optLong("category_id")) : "");
        owner(s, jo, p.optLong("user_id"), viewer);
        social(s, jo, Store.SPOTLIGHT, id, viewer);
        return jo;
    }

    public static JSONObject article(Store s, JSONObject a, Req r) {
        long id = a.optLong("id");
        long viewer = r.userId();
        JSONObject jo = copy(a);
        put(jo, "article_id", id);
        put(jo, "type", "article");
        put(jo, "list_type", a.optString("list_type", "list"));
        put(jo, "timestamp", date(a.optString("timestamp", a.optString("datetime")), Store.DATE_TIME));
        put(jo, "distance", shown(distance(r, a.optDouble("latitude", 0), a.optDouble("longitude", 0))));
        put(jo, "city_name", a.has("city_name") ? a.optString("city_name") : s.name(Store.CITY, a.optLong("cityID")));
        if (!a.has("category_name")) {
            put(jo, "category_name", s.name(Store.CATEGORY, a.optLong("category_id")));
        }
        social(s, jo, Store.ARTICLE, id, viewer);
        // Articles read avg_ratting as an int.
        put(jo, "avg_ratting", (int) Math.round(jo.optDouble("avg_ratting", 0)));
        return jo;
    }

    public static JSONObject news(Store s, JSONObject n, Req r) {
        long id = n.optLong("id");
        JSONObject jo = copy(n);
        put(jo, "type", "news");
        put(jo, "list_type", n.optString("list_type", "list"));
        put(jo, "category_name", s.name(Store.NEWS_CATEGORY, n.optLong("category_id")));
        put(jo, "city_name", s.name(Store.CITY, n.optLong("cityID")));
        put(jo, "datetime", date(n.optString("datetime"), Store.DATE_TIME));
        social(s, jo, Store.NEWS, id, r.userId());
        return jo;
    }

    public static JSONObject notification(JSONObject n) {
        JSONObject jo = new JSONObject();
        for (String k : new String[]{"id", "title", "message", "image", "type", "redirect_id", "is_status",
                "datetime"}) {
            put(jo, k, n.opt(k));
        }
        return jo;
    }

    /** Renders a record of any content kind. */
    public static JSONObject render(Store s, String kind, JSONObject rec, Req r) {
        switch (kind) {
            case Store.BUSINESS:
                return business(s, rec, r);
            case Store.EVENT:
                return event(s, rec, r);
            case Store.OFFER:
                return offer(s, rec, r);
            case Store.SPOTLIGHT:
                return spotlight(s, rec, r);
            case Store.ARTICLE:
                return article(s, rec, r);
            case Store.NEWS:
                return news(s, rec, r);
            default:
                return copy(rec);
        }
    }

    public static JSONArray renderAll(Store s, String kind, List<JSONObject> recs, Req r) {
        JSONArray ja = new JSONArray();
        for (JSONObject rec : recs) {
            ja.put(render(s, kind, rec, r));
        }
        return ja;
    }

    private static void put(JSONObject jo, String k, Object v) {
        Store.put(jo, k, v);
    }
}
