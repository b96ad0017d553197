// Part of the stand-in for the app's web API (stubs/server): home dashboard, nearby feed, categories, cities, prices, notifications.
package server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * user/home, business/home, category/get_categories, setting/get_city, setting/get_pricing and
 * the setting/*notification* paths. Everything is computed from the Store at each call.
 */
final class HomeRoutes {

    private HomeRoutes() {
    }

    /** Items per section on the home dashboard (ApiConstants.LIMIT_SMALL_COUNT). */
    private static final int HOME_SECTION_SIZE = 6;

    static void register(ApiServer s) {
        s.route("user/home", HomeRoutes::home);
        s.route("business/home", HomeRoutes::feed);
        s.route("category/get_categories", HomeRoutes::categories);
        s.route("setting/get_city", HomeRoutes::cities);
        s.route("setting/get_pricing", HomeRoutes::pricing);
        s.route("setting/get_notification_data", HomeRoutes::notifications);
        s.route("setting/update_notification_count", HomeRoutes::readNotification);
        s.route("setting/update_all_notification_count", HomeRoutes::clearNotifications);
    }

    /**
     * Nearest first when the request has a location (unplaced items last), otherwise newest
     * first.
     */
    static List<JSONObject> sorted(Store s, String kind, List<JSONObject> recs, Req r) {
        List<JSONObject> list = new ArrayList<>(recs);
        if (Views.hasLocation(r)) {
            list.sort(Comparator.comparingDouble(rec -> {
                double[] at = Views.place(s, kind, rec);
                double d = Views.distance(r, at[0], at[1]);
                return d < 0 ? Double.MAX_VALUE : d;
            }));
        } else {
            list.sort(Comparator.comparingLong((JSONObject rec) -> rec.optLong("id")).reversed());
        }
        return list;
    }

    private static JSONArray section(Store s, String kind, List<JSONObject> recs, Req r) {
        List<JSONObject> list = sorted(s, kind, recs, r);
        return Views.renderAll(s, kind, list.subList(0, Math.min(HOME_SECTION_SIZE, list.size())), r);
    }

    /** The dashboard: slider, business categories and the nearest items of each kind. */
    private static JSONObject home(Req r) {
        Store s = r.store;
        JSONObject data = new JSONObject();

        JSONArray slider = new JSONArray();
        for (JSONObject sl : s.all(Store.SLIDER)) {
            JSONObject jo = new JSONObject();
            for (String k : new String[]{"id", "slide_type", "image_path"}) {
                Store.put(jo, k, sl.opt(k));
            }
            slider.put(jo);
        }
        // Businesses with a completed banner ad that runs today show in the slider too.
        for (JSONObject ad : s.all(Store.ADS_SUBSCRIPTION)) {
            int type = ad.optInt("ads_type");
            if ((type == 1 || type == 3) && ad.optInt("is_completed") == 1 && Views.active(ad)
                    && s.get(Store.BUSINESS, ad.optLong("business_id")) != null) {
                JSONObject sl = new JSONObject();
                Store.put(sl, "id", ad.optLong("business_id"));
                Store.put(sl, "slide_type", "business");
                Store.put(sl, "image_path", ad.optString("url"));
                slider.put(sl);
            }
        }
        Store.put(data, "slider", slider);

        JSONArray categories = new JSONArray();
        for (JSONObject c : s.find(Store.CATEGORY, c -> c.optInt("type") == 1)) {
            categories.put(Views.category(c));
        }
        Store.put(data, "categories", categories);
        Store.put(data, "business", section(s, Store.BUSINESS, s.all(Store.BUSINESS), r));
        Store.put(data, "events", section(s, Store.EVENT, s.find(Store.EVENT, Views::upcoming), r));
        Store.put(data, "offers", section(s, Store.OFFER, s.find(Store.OFFER, Views::active), r));
        Store.put(data, "spotlight", section(s, Store.SPOTLIGHT, s.find(Store.SPOTLIGHT, Views::active), r));
        Store.put(data, "articles", section(s, Store.ARTICLE, s.all(Store.ARTICLE), r));
        List<JSONObject> news = s.all(Store.NEWS);
        news.sort(Comparator.comparing((JSONObject n) -> n.optString("datetime")).reversed());
        Store.put(data, "news", Views.renderAll(s, Store.NEWS, news.subList(0, Math.min(HOME_SECTION_SIZE, news.size())), r));
        return ApiServer.ok(data);
    }

    /**
     * The nearby feed of businesses, events and active offers, paged by Offset/Limit. iRadius &gt; 0
     * (in DistanceType units) keeps what lies within it of deLatitude/deLongitude; start_date /
     * end_date (yyyy-MM-dd) keep the events and offers that overlap the range (businesses stay).
     * Without a range, ended events are left out.
     */
    private static JSONObject feed(Req r) {
        Store s = r.store;
        double radius = r.dbl("iRadius", 0);
        String from = Views.date(r.str("start_date"), Store.DATE);
        String to = Views.date(r.str("end_date"), Store.DATE);
        boolean range = !from.isEmpty() || !to.isEmpty();

        List<Object[]> items = new ArrayList<>();
        for (JSONObject b : s.all(Store.BUSINESS)) {
            items.add(new Object[]{Store.BUSINESS, b});
        }
        for (JSONObject e : s.all(Store.EVENT)) {
            if (range ? Views.overlaps(e, from, to) : Views.upcoming(e)) {
                items.add(new Object[]{Store.EVENT, e});
            }
        }
        for (JSONObject o : s.find(Store.OFFER, Views::active)) {
            if (!range || Views.overlaps(o, from, to)) {
                items.add(new Object[]{Store.OFFER, o});
            }
        }

        List<Object[]> kept = new ArrayList<>();
        for (Object[] item : items) {
            double[] at = Views.place(s, (String) item[0], (JSONObject) item[1]);
            double d = Views.distance(r, at[0], at[1]);
            if (radius > 0 && Views.hasLocation(r) && (d < 0 || d > radius)) {
                continue;
            }
            kept.add(new Object[]{item[0], item[1], d});
        }
        if (Views.hasLocation(r)) {
            kept.sort(Comparator.comparingDouble(k -> (double) k[2] < 0 ? Double.MAX_VALUE : (double) k[2]));
        } else {
            kept.sort(Comparator.comparing((Object[] k) -> ((JSONObject) k[1]).optString("datetime")).reversed());
        }
        List<JSONObject> rendered = new ArrayList<>();
        int offset = r.offset();
        int end = Math.min(kept.size(), offset + r.limit());
        for (int i = 0; i < kept.size(); i++) {
            // Only the requested page is rendered; the others keep their place in the count.
            rendered.add(i >= offset && i < end
                    ? Views.render(s, (String) kept.get(i)[0], (JSONObject) kept.get(i)[1], r) : null);
        }
        return ApiServer.ok(ApiServer.page(rendered, r));
    }

    /** Categories of the given type (1 businesses, 2 events); all when no type is sent. */
    private static JSONObject categories(Req r) {
        int type = r.integer("type", 0);
        JSONArray ja = new JSONArray();
        for (JSONObject c : r.store.find(Store.CATEGORY, c -> type == 0 || c.optInt("type") == type)) {
            ja.put(Views.category(c));
        }
        JSONObject data = new JSONObject();
        Store.put(data, "categories", ja);
        return ApiServer.ok(data);
    }

    private static JSONObject cities(Req r) {
        JSONArray ja = new JSONArray();
        for (JSONObject c : r.store.all(Store.CITY)) {
            ja.put(Views.city(c));
        }
        return ApiServer.ok(ja);
    }

    private static JSONObject pricing(Req r) {
        JSONArray ja = new JSONArray();
        for (JSONObject p : r.store.all(Store.PRICE)) {
            JSONObject jo = new JSONObject();
            for (String k : new String[]{"id", "type", "duration_in_days", "ads_type", "price", "time"}) {
                Store.put(jo, k, p.opt(k));
            }
            ja.put(jo);
        }
        return ApiServer.ok(ja);
    }

    private static JSONObject notifications(Req r) {
        long uid = r.user().optLong("id");
        List<JSONObject> list = new ArrayList<>();
        List<JSONObject> mine = r.store.find(Store.NOTIFICATION, n -> n.optLong("user_id") == uid);
        for (int i = mine.size() - 1; i >= 0; i--) {
            list.add(Views.notification(mine.get(i)));
        }
        return ApiServer.ok(ApiServer.page(list, r));
    }

    private static JSONObject readNotification(Req r) {
        long uid = r.user().optLong("id");
        JSONObject n = r.store.get(Store.NOTIFICATION, r.lng("notification_id"));
        if (n == null || n.optLong("user_id") != uid) {
            return ApiServer.fail(404, "Notification not found");
        }
        Store.put(n, "is_status", 0);
        return ApiServer.message("Notification marked as read");
    }

    /** Clear all: the user's notifications are removed (the app deletes its copies too). */
    private static JSONObject clearNotifications(Req r) {
        long uid = r.user().optLong("id");
        r.store.removeAll(Store.NOTIFICATION, n -> n.optLong("user_id") == uid);
        return ApiServer.message("All notifications cleared");
    }
}
