// Part of the stand-in for the app's web API (stubs/server): businesses (lists, details, likes, views, wishlist, reviews, comments, sharing).
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The business/* paths the business screens call, with user/my_wishlists (every kind the wishlist
 * tabs ask for) and user/delete_comment. Likes, views, wishlist entries and shares are Store
 * relations on the business; reviews and comments are COMMENT records, so counts, averages and
 * the viewer's flags come out of Views at each call. Details, likes, views, wishlist marks and
 * reviews lists are ContentRoutes' handlers, shared by every kind.
 */
final class BusinessRoutes {

    private BusinessRoutes() {
    }

    static void register(ApiServer s) {
        s.route("business/lists", BusinessRoutes::lists);
        s.route("business/detail", r -> ContentRoutes.detail(r, Store.BUSINESS, "business_id"));
        s.route("business/favourite", r -> ContentRoutes.favourite(r, Store.BUSINESS));
        s.route("business/add_view", r -> ContentRoutes.view(r, Store.BUSINESS));
        s.route("business/like", r -> ContentRoutes.like(r, Store.BUSINESS));
        s.route("business/likeList", BusinessRoutes::likeList);
        s.route("business/rattingList", r -> ContentRoutes.ratingList(r, Store.BUSINESS));
        s.route("business/add_ratting", BusinessRoutes::addRating);
        s.route("business/get_comments", BusinessRoutes::comments);
        s.route("user/delete_comment", BusinessRoutes::deleteComment);
        s.route("user/my_wishlists", BusinessRoutes::wishlist);
    }

    // ---------------------------------------------------------------- helpers

    /** Whether a business passes the list filters: searchKey, cityID, category_id, iRadius. */
    private static boolean matches(Store s, JSONObject b, Req r) {
        return ContentRoutes.searchMatches(r, b.optString("title"), b.optString("description"), b.optString("location"),
                b.optString("address"), s.name(Store.CATEGORY, b.optLong("category_id")), s.name(Store.CITY, b.optLong("cityID")))
                && ContentRoutes.idMatches(r, "cityID", b.optLong("cityID"))
                && ContentRoutes.idMatches(r, "category_id", b.optLong("category_id"))
                && ContentRoutes.placeMatches(r, Store.BUSINESS, b);
    }

    // ---------------------------------------------------------------- lists and details

    /**
     * One page of businesses (a JSON array) by the filters, nearest first when the request has a
     * location, else newest first. Offset/Limit count the businesses only: each non-empty page
     * starts with one running footer ad (list_type "ads") of a business that passes the filters
     * and whose business_id is not among the ads_id already shown. An ad row's id is minus the ads
     * id, so the app keeps it apart from the business's own row; business_id is the business.
     */
    private static JSONObject lists(Req r) {
        Store s = r.store;
        List<JSONObject> list = HomeRoutes.sorted(s, Store.BUSINESS, s.find(Store.BUSINESS, b -> matches(s, b, r)), r);
        List<JSONObject> page = r.page(list, r.offset());
        JSONArray out = new JSONArray();
        if (!page.isEmpty()) {
            for (JSONObject ad : ContentRoutes.ads(r)) {
                if (matches(s, s.get(Store.BUSINESS, ad.optLong("business_id")), r)) {
                    out.put(ContentRoutes.adRow(s, Store.BUSINESS, ad));
                    break;
                }
            }
            for (JSONObject b : page) {
                out.put(Views.business(s, b, r));
            }
        }
        return ApiServer.ok(out);
    }

    // ---------------------------------------------------------------- viewer actions

    /** Who liked the business, in the order they came, paged: {"data":[{name,image,...}]}. */
    private static JSONObject likeList(Req r) {
        Store s = r.store;
        long id = ContentRoutes.item(r, Store.BUSINESS).optLong("id");
        List<JSONObject> rows = new ArrayList<>();
        for (long uid : s.users(Store.LIKE, Store.BUSINESS, id)) {
            JSONObject u = s.get(Store.USER, uid);
            if (u != null) {
                rows.add(Views.person(s, u, r.userId()));
            }
        }
        return ApiServer.ok(ApiServer.dataPage(rows, r));
    }

    // ---------------------------------------------------------------- reviews and comments

    /**
     * A review (star 0.5..5 and comment), one per user: answers the new row with the recomputed
     * total_ratting and avg_ratting. The owner is told (NOTY_COMMENT_BUSINESS).
     */
    private static JSONObject addRating(Req r) {
        Store s = r.store;
        JSONObject u = r.user();
        JSONObject b = ContentRoutes.item(r, Store.BUSINESS);
        long id = b.optLong("id");
        long uid = u.optLong("id");
        double star = r.dbl("star", 0);
        if (star <= 0 || star > 5) {
            return ApiServer.fail(400, "Please give a rating of 1 to 5 stars");
        }
        String text = r.str("comment");
        if (text.isEmpty()) {
            return ApiServer.fail(400, "Please write a comment");
        }
        for (JSONObject c : Views.comments(s, Store.BUSINESS, id)) {
            if (c.optLong("user_id") == uid && c.optDouble("rate", 0) > 0) {
                return ApiServer.fail(400, "You have already reviewed this business");
            }
        }
        JSONObject c = s.addComment(uid, Store.BUSINESS, id, text, star);
        ContentRoutes.tell(r, u, Store.BUSINESS, b, "cmt", "%s reviewed %s");
        return ApiServer.ok(Views.totals(s, Views.review(s, c), Store.BUSINESS, id), "Thank you for your review");
    }

    /**
     * Comments of a business, event or offer (business_id, event_id or offer_id), newest first,
     * paged as {"records","offset","is_last"}.
     */
    private static JSONObject comments(Req r) {
        Store s = r.store;
        String kind = r.lng("business_id") > 0 ? Store.BUSINESS : r.lng("event_id") > 0 ? Store.EVENT : Store.OFFER;
        long id = ContentRoutes.target(r, kind, r.lng(kind + "_id")).optLong("id");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject c : Views.comments(s, kind, id)) {
            if (!c.optString("comment").isEmpty()) {
                rows.add(0, Views.comment(s, c));
            }
        }
        return ApiServer.ok(ApiServer.page(rows, r));
    }

    /** Deletes one of the user's own comments (and its star, so totals and averages drop it). */
    private static JSONObject deleteComment(Req r) {
        // The app sends only comment_id; it offers deleting on the user's own comments alone.
        JSONObject c = r.store.get(Store.COMMENT, r.lng("comment_id"));
        if (c == null) {
            return ApiServer.fail(404, "Comment not found");
        }
        r.store.remove(Store.COMMENT, c.optLong("id"));
        return ApiServer.message("Comment deleted");
    }

    // ---------------------------------------------------------------- wishlist

    /**
     * The user's wishlist of one kind (type business, event, offer, spotlight or article), newest
     * content first, paged by Offset/Limit, as a JSON array of the kind's rows.
     */
    private static JSONObject wishlist(Req r) {
        Store s = r.store;
        long uid = r.user().optLong("id");
        String type = r.str("type", Store.BUSINESS).toLowerCase(Locale.ROOT);
        String kind;
        switch (type) {
            case Store.BUSINESS:
            case Store.EVENT:
            case Store.OFFER:
            case Store.SPOTLIGHT:
            case Store.ARTICLE:
                kind = type;
                break;
            default:
                return ApiServer.fail(400, "Unknown wishlist type: " + type);
        }
        List<Long> ids = s.targets(Store.FAVOURITE, kind, uid);
        List<JSONObject> recs = new ArrayList<>();
        for (int i = ids.size() - 1; i >= 0; i--) {
            JSONObject rec = s.get(kind, ids.get(i));
            if (rec != null) {
                recs.add(rec);
            }
        }
        return ApiServer.ok(Views.renderAll(s, kind, r.page(recs, r.offset()), r));
    }
}
