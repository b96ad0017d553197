// Part of the stand-in for the app's web API (stubs/server): offers, spotlights, articles and news (lists, details, likes, views, wishlist, reviews, sharing).
package server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The offer/*, spotlight/*, article/* and news/* paths, with business/offer_favorite (the QR
 * scan's offer wishlist); the detail, like, view, wishlist and reviews handlers serve the other
 * kinds' paths too.
 * Offers and spotlights are OFFER / SPOTLIGHT records that business owners make; articles, news
 * and news categories come from seed.json. Likes, views and wishlist favourites are Store
 * relations (LIKE, VIEW, FAVOURITE); reviews are COMMENT records with a rate.
 * <p>
 * Lists answer a bare array (the app parses data as a JSONArray and pages by Offset/Limit).
 * The offer, article and news lists mix in ad rows (list_type "ads"): the footer ads that run
 * today (completed ADS_SUBSCRIPTION records with the footer type, 2 or 3) of businesses not
 * named in the request's ads_id, which lists the businesses of the ad rows the app already
 * shows. An ad row carries the business in business_id (the row opens that business) and a
 * negative id (minus the subscription id), so it never takes the place of a real item in the
 * app's store. The business and event lists take their ad rows from here too.
 */
final class ContentRoutes {

    private ContentRoutes() {
    }

    /** One ad row follows every this many items of a page. */
    private static final int AD_EVERY = 5;

    static void register(ApiServer s) {
        s.route("offer/lists", ContentRoutes::offerList);
        s.route("offer/detail", r -> detail(r, Store.OFFER, "offer_id"));
        s.route("offer/add_view", r -> view(r, Store.OFFER));
        s.route("offer/like", r -> like(r, Store.OFFER));
        s.route("offer/favorite", r -> favourite(r, Store.OFFER));
        s.route("business/offer_favorite", r -> favourite(r, Store.OFFER));
        s.route("offer/rattingList", r -> ratingList(r, Store.OFFER));
        s.route("offer/add_ratting", r -> addRating(r, Store.OFFER));

        s.route("spotlight/lists", ContentRoutes::spotlightList);
        s.route("spotlight/detail", r -> detail(r, Store.SPOTLIGHT, "news_id"));
        s.route("spotlight/favourite", r -> favourite(r, Store.SPOTLIGHT));

        s.route("article/lists", ContentRoutes::articleList);
        s.route("article/detail", r -> detail(r, Store.ARTICLE, "article_id"));
        s.route("article/add_view", r -> view(r, Store.ARTICLE));
        s.route("article/like", r -> like(r, Store.ARTICLE));
        s.route("article/favourite", r -> favourite(r, Store.ARTICLE));
        s.route("article/rattingList", r -> ratingList(r, Store.ARTICLE));
        s.route("article/add_ratting", r -> addRating(r, Store.ARTICLE));

        s.route("news/categories", ContentRoutes::newsCategories);
        s.route("news/lists", ContentRoutes::newsList);
        s.route("news/detail", r -> detail(r, Store.NEWS, "news_id"));
    }

    // ---------------------------------------------------------------- offers

    /**
     * Offers that run today, or with start_time/end_time (yyyy-MM-dd) the switched-on offers
     * that overlap that range; filtered by searchKey, cityID and category_id (of the offer's
     * business) and iRadius. Later pages send offer_ids, the offers the app already lists: those
     * are left out and the page starts after them, so Offset counts only when none are sent.
     */
    private static JSONObject offerList(Req r) {
        Store s = r.store;
        String from = Views.date(r.str("start_time"), Store.DATE);
        String to = Views.date(r.str("end_time"), Store.DATE);
        boolean range = !from.isEmpty() || !to.isEmpty();
        Set<Long> shown = r.ids("offer_ids");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject o : s.all(Store.OFFER)) {
            boolean on = range ? o.optInt("is_active", 1) == 1 && Views.overlaps(o, from, to)
                    : Views.active(o);
            JSONObject b = s.get(Store.BUSINESS, o.optLong("business_id"));
            if (on && !shown.contains(o.optLong("id")) && placeMatches(r, Store.OFFER, o)
                    && searchMatches(r, o.optString("title"), o.optString("name"), o.optString("description"),
                    b != null ? b.optString("title") : "")
                    && idMatches(r, "cityID", b != null ? b.optLong("cityID") : 0)
                    && idMatches(r, "category_id", b != null ? b.optLong("category_id") : 0)) {
                found.add(o);
            }
        }
        List<JSONObject> list = HomeRoutes.sorted(s, Store.OFFER, found, r);
        return ApiServer.ok(pageWithAds(r, Store.OFFER, list, shown.isEmpty() ? r.offset() : 0));
    }

    // ---------------------------------------------------------------- spotlights

    /** Spotlights that run today, filtered by searchKey, cityID and category_id of their business. */
    private static JSONObject spotlightList(Req r) {
        Store s = r.store;
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject p : s.find(Store.SPOTLIGHT, Views::active)) {
            JSONObject b = s.get(Store.BUSINESS, p.optLong("business_id"));
            if (searchMatches(r, p.optString("name"), p.optString("title"), p.optString("description"),
                    b != null ? b.optString("title") : "")
                    && idMatches(r, "cityID", b != null ? b.optLong("cityID") : 0)
                    && idMatches(r, "category_id", b != null ? b.optLong("category_id") : 0)
                    && placeMatches(r, Store.SPOTLIGHT, p)) {
                found.add(p);
            }
        }
        List<JSONObject> list = HomeRoutes.sorted(s, Store.SPOTLIGHT, found, r);
        return ApiServer.ok(Views.renderAll(s, Store.SPOTLIGHT, r.page(list, r.offset()), r));
    }

    // ---------------------------------------------------------------- articles

    /**
     * Articles filtered by searchKey, cityID, category_id, iRadius and start_date/end_date (on
     * their timestamp); nearest first with a location, else newest first.
     */
    private static JSONObject articleList(Req r) {
        Store s = r.store;
        String from = Views.date(r.str("start_date"), Store.DATE);
        String to = Views.date(r.str("end_date"), Store.DATE);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject a : s.all(Store.ARTICLE)) {
            String day = Views.date(a.optString("timestamp", a.optString("datetime")), Store.DATE);
            if (searchMatches(r, a.optString("title"), a.optString("description"), a.optString("city"),
                    a.optString("owner"))
                    && idMatches(r, "cityID", a.optLong("cityID"))
                    && idMatches(r, "category_id", a.optLong("category_id"))
                    && placeMatches(r, Store.ARTICLE, a)
                    && (from.isEmpty() || (!day.isEmpty() && day.compareTo(from) >= 0))
                    && (to.isEmpty() || (!day.isEmpty() && day.compareTo(to) <= 0))) {
                found.add(a);
            }
        }
        List<JSONObject> list;
        if (Views.hasLocation(r)) {
            list = HomeRoutes.sorted(s, Store.ARTICLE, found, r);
        } else {
            list = found;
            list.sort(Comparator.comparing((JSONObject a) -> a.optString("timestamp")).reversed());
        }
        return ApiServer.ok(pageWithAds(r, Store.ARTICLE, list, r.offset()));
    }

    // ---------------------------------------------------------------- news

    private static JSONObject newsCategories(Req r) {
        JSONArray ja = new JSONArray();
        for (JSONObject c : r.store.all(Store.NEWS_CATEGORY)) {
            ja.put(Views.category(c));
        }
        JSONObject data = new JSONObject();
        Store.put(data, "categories", ja);
        return ApiServer.ok(data);
    }

    /** News filtered by searchKey, cityID and category_id (a news category), newest first. */
    private static JSONObject newsList(Req r) {
        Store s = r.store;
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject n : s.all(Store.NEWS)) {
            if (searchMatches(r, n.optString("title"), n.optString("description"), n.optString("created_by"),
                    s.name(Store.CITY, n.optLong("cityID")))
                    && idMatches(r, "cityID", n.optLong("cityID"))
                    && idMatches(r, "category_id", n.optLong("category_id"))) {
                list.add(n);
            }
        }
        list.sort(Comparator.comparing((JSONObject n) -> n.optString("datetime")).reversed());
        return ApiServer.ok(pageWithAds(r, Store.NEWS, list, r.offset()));
    }

    // ---------------------------------------------------------------- details, likes, views, wishlist

    /** The record of a kind by id, or a 404 answer. */
    static JSONObject target(Req r, String kind, long id) {
        JSONObject rec = r.store.get(kind, id);
        if (rec == null) {
            throw new ApiServer.Fail(404, kind.substring(0, 1).toUpperCase(Locale.ROOT) + kind.substring(1)
                    + " not found");
        }
        return rec;
    }

    /** The record named by relation_id, else by the kind's own id field (business_id, offer_id...). */
    static JSONObject item(Req r, String kind) {
        return target(r, kind, r.lng("relation_id", r.lng(kind + "_id")));
    }

    /** The record of a kind named by the id field, rendered. */
    static JSONObject detail(Req r, String kind, String idField) {
        return ApiServer.ok(Views.render(r.store, kind, target(r, kind, r.lng(idField)), r));
    }

    private static String title(JSONObject rec) {
        return rec.has("title") ? rec.optString("title") : rec.optString("name");
    }

    /**
     * Tells the owner of a business or offer about another user's action on it: a notification of
     * the type prefix_bns or prefix_offer (ApiConstants.NOTY_*), text filled with the user's name
     * and "your offer Title".
     */
    static void tell(Req r, JSONObject u, String kind, JSONObject rec, String prefix, String text) {
        if (kind.equals(Store.BUSINESS) || kind.equals(Store.OFFER)) {
            r.store.addNotification(rec.optLong("user_id"), u.optLong("id"), prefix + (kind.equals(Store.OFFER) ? "_offer" : "_bns"),
                    rec.optLong("id"), String.format(text, u.optString("name"), "your " + kind + " " + title(rec)));
        }
    }

    /** Sets the user's relation to the flag field (1/0) when sent, else turns it over; whether it is on now. */
    private static boolean set(Req r, String flag, String rel, String kind, long id, long uid) {
        boolean on = r.has(flag) ? r.integer(flag, 0) == 1 : !r.store.has(rel, kind, id, uid);
        r.store.relate(rel, kind, id, uid, on ? 1 : 0);
        return on;
    }

    /** The record (relation_id) has been seen by user_id (once per user). */
    static JSONObject view(Req r, String kind) {
        long uid = r.user().optLong("id");
        r.store.relate(Store.VIEW, kind, item(r, kind).optLong("id"), uid, 1);
        return ApiServer.message("View added");
    }

    /**
     * Likes the record, or takes the like back when user_id already likes it (is_like 1/0, when
     * sent, sets it instead). Answers the message and data.count, the number of likes now.
     */
    static JSONObject like(Req r, String kind) {
        JSONObject u = r.user();
        JSONObject rec = item(r, kind);
        long id = rec.optLong("id");
        boolean on = set(r, "is_like", Store.LIKE, kind, id, u.optLong("id"));
        if (on) {
            tell(r, u, kind, rec, "lk", "%s likes %s");
        }
        JSONObject data = new JSONObject();
        Store.put(data, "count", r.store.count(Store.LIKE, kind, id));
        Store.put(data, "is_like", on ? 1 : 0);
        return ApiServer.ok(data, on ? "You like this " + kind : "You no longer like this " + kind);
    }

    /**
     * Adds the record to user_id's wishlist, or removes it when it is there already (is_favourite
     * 1/0, when sent, sets it instead).
     */
    static JSONObject favourite(Req r, String kind) {
        JSONObject u = r.user();
        JSONObject rec = item(r, kind);
        long id = rec.optLong("id");
        boolean was = r.store.has(Store.FAVOURITE, kind, id, u.optLong("id"));
        boolean on = set(r, "is_favourite", Store.FAVOURITE, kind, id, u.optLong("id"));
        if (on && !was) {
            tell(r, u, kind, rec, "fv", "%s added %s to their wishlist");
        }
        return ApiServer.message(on ? "Added to your wishlist" : "Removed from your wishlist");
    }

    // ---------------------------------------------------------------- reviews

    /** The reviews (records with a star) of relation_id, newest first, paged: {"data":[...]}. */
    static JSONObject ratingList(Req r, String kind) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject c : Views.comments(r.store, kind, item(r, kind).optLong("id"))) {
            if (c.optDouble("rate", 0) > 0) {
                rows.add(0, Views.review(r.store, c));
            }
        }
        return ApiServer.ok(ApiServer.dataPage(rows, r));
    }

    /**
     * user_id reviews relation_id with star (1 to 5) and comment; a second review by the same
     * user replaces the first. Answers the review with the new total_ratting and avg_ratting.
     */
    private static JSONObject addRating(Req r, String kind) {
        JSONObject u = r.user();
        long uid = u.optLong("id");
        JSONObject rec = item(r, kind);
        long id = rec.optLong("id");
        double rate = r.dbl("star", 0);
        String text = r.str("comment");
        if (rate <= 0 || rate > 5) {
            return ApiServer.fail(400, "Please choose a rating from 1 to 5 stars");
        }
        JSONObject c = r.store.findFirst(Store.COMMENT, x -> x.optString("kind").equals(kind)
                && x.optLong("target_id") == id && x.optLong("user_id") == uid && x.optDouble("rate", 0) > 0);
        if (c == null) {
            c = r.store.addComment(uid, kind, id, text, rate);
        } else {
            Store.put(c, "rate", rate);
            Store.put(c, "comment", text);
            Store.put(c, "datetime", Store.format(new java.util.Date(), Store.DATE_TIME));
        }
        tell(r, u, kind, rec, "cmt", "%s reviewed %s");
        return ApiServer.ok(Views.totals(r.store, Views.review(r.store, c), kind, id), "Thank you for your review");
    }

    // ---------------------------------------------------------------- filters

    /** Whether searchKey is empty or found (ignoring case) in one of the texts. */
    static boolean searchMatches(Req r, String... texts) {
        String key = r.str("searchKey").toLowerCase(Locale.ROOT);
        if (key.isEmpty()) {
            return true;
        }
        for (String t : texts) {
            if (t != null && t.toLowerCase(Locale.ROOT).contains(key)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the id filter field is not sent (or not above 0) or equals the value. */
    static boolean idMatches(Req r, String field, long value) {
        long want = r.lng(field);
        return want <= 0 || want == value;
    }

    /** Whether the record lies within iRadius (DistanceType units) when both are given. */
    static boolean placeMatches(Req r, String kind, JSONObject rec) {
        double radius = r.dbl("iRadius", 0);
        if (radius <= 0 || !Views.hasLocation(r)) {
            return true;
        }
        double[] at = Views.place(r.store, kind, rec);
        double d = Views.distance(r, at[0], at[1]);
        return d >= 0 && d <= radius;
    }

    // ---------------------------------------------------------------- ads rows

    /**
     * One page (Limit items from start) rendered, with an ad row after every AD_EVERY items
     * while ads last. An empty page gets no ads, so the app's paging ends.
     */
    private static JSONArray pageWithAds(Req r, String kind, List<JSONObject> list, int start) {
        List<JSONObject> page = r.page(list, start);
        List<JSONObject> ads = page.isEmpty() ? new ArrayList<>() : ads(r);
        JSONArray ja = new JSONArray();
        int next = 0;
        for (int i = 0; i < page.size(); i++) {
            ja.put(Views.render(r.store, kind, page.get(i), r));
            if ((i + 1) % AD_EVERY == 0 && next < ads.size()) {
                ja.put(adRow(r.store, kind, ads.get(next++)));
            }
        }
        if (next == 0 && !ads.isEmpty()) {
            ja.put(adRow(r.store, kind, ads.get(0)));
        }
        return ja;
    }

    /**
     * The footer ads that run today, the newest per business: completed, with the footer type
     * (2 or 3), of an existing business not named in ads_id and, with a cityID filter, placed in
     * that city (or in none).
     */
    static List<JSONObject> ads(Req r) {
        OwnerRoutes.refreshSubscriptions(r.store);
        Set<Long> shown = r.ids("ads_id");
        long city = r.lng("cityID");
        Map<Long, JSONObject> byBusiness = new LinkedHashMap<>();
        for (JSONObject ad : r.store.all(Store.ADS_SUBSCRIPTION)) {
            long bid = ad.optLong("business_id");
            if ((ad.optInt("ads_type") & 2) != 0 && ad.optInt("is_completed") == 1 && Views.active(ad)
                    && r.store.get(Store.BUSINESS, bid) != null && !shown.contains(bid)
                    && (city <= 0 || ad.optLong("cityID") <= 0 || ad.optLong("cityID") == city)) {
                byBusiness.put(bid, ad);
            }
        }
        return new ArrayList<>(byBusiness.values());
    }

    /** An ad as a row of the list's kind: it opens its business (business_id). */
    static JSONObject adRow(Store s, String kind, JSONObject ad) {
        long adId = ad.optLong("id");
        long bid = ad.optLong("business_id");
        JSONObject b = s.get(Store.BUSINESS, bid);
        String image = !ad.optString("image_footer").isEmpty() ? ad.optString("image_footer") : ad.optString("url");
        JSONObject jo = Views.totals(s, new JSONObject(), Store.BUSINESS, bid);
        Store.put(jo, "id", -adId);
        Store.put(jo, "list_type", "ads");
        Store.put(jo, "type", "ads");
        Store.put(jo, "ads_id", adId);
        Store.put(jo, "business_id", bid);
        Store.put(jo, "title", !ad.optString("title").isEmpty() ? ad.optString("title") : b.optString("title"));
        Store.put(jo, "description", !ad.optString("description").isEmpty() ? ad.optString("description")
                : b.optString("description"));
        Store.put(jo, "cityID", b.optLong("cityID"));
        Store.put(jo, "city_name", s.name(Store.CITY, b.optLong("cityID")));
        switch (kind) {
            case Store.OFFER:
                Store.put(jo, "offer_id", -adId);
                Store.put(jo, "image_path", image);
                break;
            case Store.NEWS:
                Store.put(jo, "image", image);
                break;
            case Store.ARTICLE:
                // Articles read avg_ratting as an int.
                Store.put(jo, "avg_ratting", (int) Math.round(jo.optDouble("avg_ratting", 0)));
                Store.put(jo, "article_id", -adId);
                Store.put(jo, "cover_image", image);
                break;
            default:
                Store.put(jo, "cover_image", image);
                break;
        }
        return jo;
    }
}
