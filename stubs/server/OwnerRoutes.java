// Part of the stand-in for the app's web API (stubs/server): an owner's businesses, events, subscriptions, offers, spotlights and statistics, and the geocoding answer.
package server;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiConsumer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What a business owner makes and pays for:
 * <ul>
 * <li>business/create, business/edit (multipart: cover_image, images[n], videos[n]),
 * business/remove_media, user/my_business, user/delete_business;</li>
 * <li>event/create, event/edit (cover_image, images[n]), event/remove_media, user/my_events,
 * user/delete_event;</li>
 * <li>business/business_payment records a paid subscription by its ads_type (0 offers, 1 banner,
 * 2 footer, 3 banner and footer, 4 spotlights) and transaction_id; business/
 * create_business_advertisement makes the ad of an ads subscription; offers
 * (business/create_business_offers, user/my_offers, user/delete_offer) and spotlights
 * (business/create_business_spotlight, user/my_spotlight, user/delete_spotlight) need a running
 * subscription of their kind;</li>
 * <li>setting/add_business_revenue_count counts a click (type 1), impression (2) or QR scan (3)
 * per day; graph/ClickGraph, graph/ImpressionGraph and graph/QRGraph answer one point a day for
 * at most 14 days;</li>
 * <li>the geocoding URL the map screens call ({@link #GEOCODE_PATH}), answered from the seeded
 * cities.</li>
 * </ul>
 * Subscription records carry the fields ApiConstants' parse*SubscriptionData read, with is_active,
 * total_offers, total_spotlight and totalclicks recomputed from the state before each of these
 * paths runs. Lists of one owner are bare arrays, newest first.
 */
final class OwnerRoutes {

    private OwnerRoutes() {
    }

    /** Path of the geocoding URL (http://maps.googleapis.com/...), reached through the proxy setting. */
    static final String GEOCODE_PATH = "/maps/api/geocode/json";

    /** The longest statistics range, in days (one point a day). */
    private static final int GRAPH_MAX_DAYS = 14;

    private static final int ADS_TYPE_OFFER = 0;
    private static final int ADS_TYPE_BANNER = 1;
    private static final int ADS_TYPE_FOOTER = 2;
    private static final int ADS_TYPE_SPOTLIGHT = 4;

    private static final String EMAIL = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";

    static void register(ApiServer s) {
        route(s, "business/create", r -> saveBusiness(r, false));
        route(s, "business/edit", r -> saveBusiness(r, true));
        route(s, "business/remove_media", r -> removeMedia(r, Store.BUSINESS));
        route(s, "user/my_business", OwnerRoutes::myBusinesses);
        route(s, "user/delete_business", OwnerRoutes::deleteBusiness);
        route(s, "event/create", r -> saveEvent(r, false));
        route(s, "event/edit", r -> saveEvent(r, true));
        route(s, "event/remove_media", r -> removeMedia(r, Store.EVENT));
        route(s, "user/my_events", OwnerRoutes::myEvents);
        route(s, "user/delete_event", OwnerRoutes::deleteEvent);
        route(s, "business/business_payment", OwnerRoutes::payment);
        route(s, "business/create_business_advertisement", OwnerRoutes::advertisement);
        route(s, "user/my_offers", r -> ofBusiness(r, Store.OFFER));
        route(s, "business/create_business_offers", OwnerRoutes::saveOffer);
        route(s, "user/delete_offer", OwnerRoutes::deleteOffer);
        route(s, "user/my_spotlight", r -> ofBusiness(r, Store.SPOTLIGHT));
        route(s, "business/create_business_spotlight", OwnerRoutes::saveSpotlight);
        route(s, "user/delete_spotlight", OwnerRoutes::deleteSpotlight);
        route(s, "setting/add_business_revenue_count", OwnerRoutes::revenueCount);
        route(s, "graph/ClickGraph", r -> graph(r, 1));
        route(s, "graph/ImpressionGraph", r -> graph(r, 2));
        route(s, "graph/QRGraph", r -> graph(r, 3));
        s.route(GEOCODE_PATH, OwnerRoutes::geocode);
    }

    /** Adds a route whose handler sees the subscriptions' computed fields up to date. */
    private static void route(ApiServer s, String path, ApiServer.Handler h) {
        s.route(path, r -> {
            refreshSubscriptions(r.store);
            return h.handle(r);
        });
    }

    // ---------------------------------------------------------------- helpers

    /** The record named by the id field, which must belong to the acting user. */
    private static JSONObject owned(Req r, String kind, String idField) {
        long uid = r.user().optLong("id");
        JSONObject rec = ContentRoutes.target(r, kind, r.lng(idField));
        if (rec.optLong("user_id") != uid) {
            throw new ApiServer.Fail(403, "This " + kind + " is not yours");
        }
        return rec;
    }

    /** The required, well-formed email field. */
    static String email(Req r) {
        String email = r.need("email");
        if (!email.matches(EMAIL)) {
            throw new ApiServer.Fail(400, "The email address is not valid");
        }
        return email;
    }

    private static long city(Req r) {
        long id = r.lng("cityID");
        if (r.store.get(Store.CITY, id) == null) {
            throw new ApiServer.Fail(400, "Select a city");
        }
        return id;
    }

    private static long category(Req r, int type) {
        JSONObject c = r.store.get(Store.CATEGORY, r.lng("category_id"));
        if (c == null || c.optInt("type") != type) {
            throw new ApiServer.Fail(400, "Select a category");
        }
        return c.optLong("id");
    }

    private static Date date(Req r, String field) {
        Date d = Store.parseDate(r.need(field));
        if (d == null) {
            throw new ApiServer.Fail(400, field + " is not a date");
        }
        return d;
    }

    private static Date addDays(Date d, int days) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTime();
    }

    private static String today() {
        return Store.format(new Date(), Store.DATE);
    }

    /** Newest first. */
    private static List<JSONObject> newest(List<JSONObject> recs) {
        List<JSONObject> list = new ArrayList<>(recs);
        list.sort(Comparator.comparingLong((JSONObject rec) -> rec.optLong("id")).reversed());
        return list;
    }

    /** Removes a target and what hangs on it: relations and comments. */
    private static void forget(Store s, String kind, long id) {
        s.remove(kind, id);
        s.forget(kind, id);
        s.removeAll(Store.COMMENT, c -> c.optString("kind").equals(kind) && c.optLong("target_id") == id);
    }

    // ---------------------------------------------------------------- media

    /**
     * Keeps the uploaded files of the fields prefix[1], prefix[2]... in their order as media of
     * the record: {media_id, type i/v, image_path, thumb}. A video's thumb is a placeholder picture.
     */
    private static void addMedia(Req r, JSONObject rec, String prefix, String type) {
        List<String> fields = new ArrayList<>();
        for (String f : r.files().keySet()) {
            if (f.startsWith(prefix + "[") && f.endsWith("]")) {
                fields.add(f);
            }
        }
        fields.sort(Comparator.comparingLong(f -> {
            try {
                return Long.parseLong(f.substring(prefix.length() + 1, f.length() - 1).trim());
            } catch (NumberFormatException e) {
                return Long.MAX_VALUE;
            }
        }));
        JSONArray medias = rec.optJSONArray("medias");
        if (medias == null) {
            medias = new JSONArray();
            Store.put(rec, "medias", medias);
        }
        for (String f : fields) {
            String url = r.saveFile(f);
            if (url == null) {
                continue;
            }
            long id = r.store.increment("media|next_id");
            JSONObject m = new JSONObject();
            Store.put(m, "media_id", id);
            Store.put(m, "type", type);
            Store.put(m, "image_path", url);
            Store.put(m, "thumb", type.equals("v") ? r.store.getFilesUrl() + "seed/video-" + id + ".png" : url);
            medias.put(m);
        }
    }

    /** media_id names one media of any record of the kind; it is taken off that record. */
    private static JSONObject removeMedia(Req r, String kind) {
        long mediaId = r.lng("media_id");
        for (JSONObject rec : r.store.all(kind)) {
            JSONArray medias = rec.optJSONArray("medias");
            if (medias == null) {
                continue;
            }
            JSONArray kept = new JSONArray();
            for (int i = 0; i < medias.length(); i++) {
                JSONObject m = medias.optJSONObject(i);
                if (m != null && m.optLong("media_id") != mediaId) {
                    kept.put(m);
                }
            }
            if (kept.length() != medias.length()) {
                Store.put(rec, "medias", kept);
                return ApiServer.message("Media removed");
            }
        }
        return ApiServer.fail(404, "Media not found");
    }

    // ---------------------------------------------------------------- businesses

    /**
     * Create (business/create) or change (business/edit with business_id) a business. Every field
     * the create screens send is required except the links; a new business needs a cover photo.
     * New photos (images[n]) and videos (videos[n]) are added to its media.
     */
    private static JSONObject saveBusiness(Req r, boolean edit) {
        JSONObject u = r.user();
        JSONObject b = edit ? owned(r, Store.BUSINESS, "business_id") : new JSONObject();
        String name = r.need("name");
        String description = r.need("description");
        String email = email(r);
        String mobile = r.need("mobile");
        long cityId = city(r);
        long categoryId = category(r, 1);
        String location = r.str("location", r.str("address"));
        if (location.isEmpty()) {
            return ApiServer.fail(400, "Select the location of the business");
        }
        String cover = r.saveFile("cover_image");
        if (!edit && cover == null) {
            return ApiServer.fail(400, "cover_image is required");
        }
        Store.put(b, "title", name);
        Store.put(b, "description", description);
        Store.put(b, "email", email);
        Store.put(b, "mobile", mobile);
        Store.put(b, "cityID", cityId);
        Store.put(b, "category_id", categoryId);
        Store.put(b, "latitude", r.dbl("deLatitude", 0));
        Store.put(b, "longitude", r.dbl("deLongitude", 0));
        Store.put(b, "location", location);
        Store.put(b, "address", r.str("address", location));
        for (String k : new String[]{"website", "fb_link", "twitter_link", "gplus_link", "working_hours", "since"}) {
            Store.put(b, k, r.str(k));
        }
        if (cover != null) {
            Store.put(b, "cover_image", cover);
        }
        if (!edit) {
            Store.put(b, "user_id", u.optLong("id"));
            Store.put(b, "medias", new JSONArray());
            r.store.insert(Store.BUSINESS, b);
        }
        addMedia(r, b, "images", "i");
        addMedia(r, b, "videos", "v");
        return ApiServer.ok(Views.business(r.store, b, r), edit ? "Your business was updated" : "Your business was created");
    }

    private static JSONObject myBusinesses(Req r) {
        long uid = r.user().optLong("id");
        List<JSONObject> mine = newest(r.store.find(Store.BUSINESS, b -> b.optLong("user_id") == uid));
        return ApiServer.ok(Views.renderAll(r.store, Store.BUSINESS, r.page(mine, r.offset()), r));
    }

    /** Deletes the business with its offers, spotlights, subscriptions, reviews and relations. */
    private static JSONObject deleteBusiness(Req r) {
        JSONObject b = owned(r, Store.BUSINESS, "business_id");
        long id = b.optLong("id");
        for (String kind : new String[]{Store.OFFER, Store.SPOTLIGHT}) {
            for (JSONObject rec : r.store.find(kind, x -> x.optLong("business_id") == id)) {
                forget(r.store, kind, rec.optLong("id"));
            }
        }
        for (String kind : new String[]{Store.ADS_SUBSCRIPTION, Store.OFFER_SUBSCRIPTION, Store.SPOTLIGHT_SUBSCRIPTION}) {
            r.store.removeAll(kind, x -> x.optLong("business_id") == id);
        }
        forget(r.store, Store.BUSINESS, id);
        return ApiServer.message("Your business was deleted");
    }

    // ---------------------------------------------------------------- events

    /**
     * Create (event/create) or change (event/edit with event_id) an event: title, description,
     * email, mobile, city, category (type 2), location and start/end (yyyy-MM-dd HH:mm:ss) are
     * required, the ticket URL (website) is not; a new event needs a cover photo. New images
     * (images[n]) are added to its media. Events made here are "custom" events.
     */
    private static JSONObject saveEvent(Req r, boolean edit) {
        JSONObject u = r.user();
        JSONObject e = edit ? owned(r, Store.EVENT, "event_id") : new JSONObject();
        String title = r.need("title");
        String description = r.need("description");
        String email = email(r);
        String mobile = r.need("mobile");
        long cityId = city(r);
        long categoryId = category(r, 2);
        String location = r.str("location", r.str("venue"));
        if (location.isEmpty()) {
            return ApiServer.fail(400, "Select the location of the event");
        }
        Date start = date(r, "start_time");
        Date end = date(r, "end_time");
        if (end.before(start)) {
            return ApiServer.fail(400, "The event cannot end before it starts");
        }
        String cover = r.saveFile("cover_image");
        if (!edit && cover == null) {
            return ApiServer.fail(400, "cover_image is required");
        }
        Store.put(e, "title", title);
        Store.put(e, "description", description);
        Store.put(e, "email", email);
        Store.put(e, "mobile", mobile);
        Store.put(e, "website", r.str("website"));
        Store.put(e, "cityID", cityId);
        Store.put(e, "category_id", categoryId);
        Store.put(e, "lat", r.dbl("deLatitude", 0));
        Store.put(e, "lng", r.dbl("deLongitude", 0));
        Store.put(e, "location", location);
        Store.put(e, "venue", r.str("venue", location));
        Store.put(e, "start_time", Store.format(start, Store.DATE_TIME));
        Store.put(e, "end_time", Store.format(end, Store.DATE_TIME));
        if (cover != null) {
            Store.put(e, "cover_image", cover);
        }
        if (!edit) {
            Store.put(e, "user_id", u.optLong("id"));
            Store.put(e, "event_type", "custom");
            Store.put(e, "medias", new JSONArray());
            r.store.insert(Store.EVENT, e);
        }
        addMedia(r, e, "images", "i");
        return ApiServer.ok(Views.event(r.store, e, r), edit ? "Your event was updated" : "Your event was created");
    }

    private static JSONObject myEvents(Req r) {
        long uid = r.user().optLong("id");
        List<JSONObject> mine = newest(r.store.find(Store.EVENT, e -> e.optLong("user_id") == uid));
        return ApiServer.ok(Views.renderAll(r.store, Store.EVENT, r.page(mine, r.offset()), r));
    }

    private static JSONObject deleteEvent(Req r) {
        JSONObject e = owned(r, Store.EVENT, "event_id");
        forget(r.store, Store.EVENT, e.optLong("id"));
        return ApiServer.message("Your event was deleted");
    }

    // ---------------------------------------------------------------- subscriptions

    private static String subscriptionKind(int adsType) {
        if (adsType == ADS_TYPE_OFFER) {
            return Store.OFFER_SUBSCRIPTION;
        }
        if (adsType == ADS_TYPE_SPOTLIGHT) {
            return Store.SPOTLIGHT_SUBSCRIPTION;
        }
        if (adsType >= ADS_TYPE_BANNER && adsType <= (ADS_TYPE_BANNER | ADS_TYPE_FOOTER)) {
            return Store.ADS_SUBSCRIPTION;
        }
        throw new ApiServer.Fail(400, "Unknown ads_type " + adsType);
    }

    /**
     * Recomputes each subscription's is_active (paid and not over: an ads subscription runs until
     * its ad has ended, an offer or spotlight subscription until its end_time) and its counts:
     * total_offers / total_spotlight made under its transaction id, totalclicks of its ad.
     */
    static void refreshSubscriptions(Store s) {
        String today = today();
        for (JSONObject sub : s.all(Store.ADS_SUBSCRIPTION)) {
            String end = Views.date(sub.optString("end_time"), Store.DATE);
            boolean running = sub.optInt("is_completed") != 1 || end.isEmpty() || end.compareTo(today) >= 0;
            Store.put(sub, "is_active", paid(sub) && running ? 1 : 0);
            long clicks = 0;
            for (Map.Entry<String, Long> c : s.counters("revenue|1|" + sub.optLong("business_id") + "|"
                    + sub.optLong("id") + "|").entrySet()) {
                clicks += c.getValue();
            }
            Store.put(sub, "totalclicks", clicks);
        }
        String[][] kinds = {{Store.OFFER_SUBSCRIPTION, Store.OFFER, "total_offers"},
                {Store.SPOTLIGHT_SUBSCRIPTION, Store.SPOTLIGHT, "total_spotlight"}};
        for (String[] k : kinds) {
            for (JSONObject sub : s.all(k[0])) {
                String end = Views.date(sub.optString("end_time"), Store.DATE);
                Store.put(sub, "is_active", paid(sub) && end.compareTo(today) >= 0 ? 1 : 0);
                String tx = sub.optString("transaction_id");
                long bid = sub.optLong("business_id");
                Store.put(sub, k[2], s.find(k[1], x -> x.optLong("business_id") == bid
                        && x.optString("transaction_id").equals(tx)).size());
            }
        }
    }

    private static boolean paid(JSONObject sub) {
        return sub.optString("payment_status").equalsIgnoreCase("paid");
    }

    /**
     * The running subscription of a kind for a business: the one with the request's transaction_id
     * when it names one of the business's, else the newest running one; a 403 answer when none
     * runs.
     */
    private static JSONObject runningSubscription(Req r, String kind, long businessId, String what) {
        String tx = r.str("transaction_id");
        JSONObject sub = null;
        for (JSONObject x : newest(r.store.find(kind, x -> x.optLong("business_id") == businessId))) {
            if (!tx.isEmpty() && x.optString("transaction_id").equals(tx)) {
                sub = x;
                break;
            }
            if (sub == null && x.optInt("is_active") == 1) {
                sub = x;
            }
        }
        if (sub == null || sub.optInt("is_active") != 1) {
            throw new ApiServer.Fail(403, "This business has no running " + what + " subscription");
        }
        return sub;
    }

    /**
     * Records a paid subscription of a business: ads_type picks the kind (0 offers, 1-3 ads,
     * 4 spotlights), with duration (days), amount, transaction_id (each used once) and
     * payment_date. Offer and spotlight subscriptions run from the payment date for their duration;
     * an ads subscription waits for its ad. Answers the record (with ads_id for an ads one).
     */
    private static JSONObject payment(Req r) throws Exception {
        JSONObject b = owned(r, Store.BUSINESS, "business_id");
        String tx = r.need("transaction_id");
        if (r.integer("is_payment", 0) != 1 || !r.str("payment_status").equalsIgnoreCase("paid")) {
            return ApiServer.fail(400, "The subscription was not paid");
        }
        int adsType = r.integer("ads_type", -1);
        String kind = subscriptionKind(adsType);
        for (String k : new String[]{Store.ADS_SUBSCRIPTION, Store.OFFER_SUBSCRIPTION, Store.SPOTLIGHT_SUBSCRIPTION}) {
            if (r.store.findFirst(k, x -> x.optString("transaction_id").equals(tx)) != null) {
                return ApiServer.fail(601, "This payment was already recorded");
            }
        }
        int duration = r.integer("duration", 0);
        if (duration <= 0) {
            return ApiServer.fail(400, "duration is required");
        }
        Date paidOn = Store.parseDate(r.str("payment_date"));
        if (paidOn == null) {
            paidOn = new Date();
        }
        long bid = b.optLong("id");
        JSONObject sub = new JSONObject();
        Store.put(sub, "business_id", bid);
        Store.put(sub, "user_id", b.optLong("user_id"));
        Store.put(sub, "ads_type", adsType);
        Store.put(sub, "duration", duration);
        Store.put(sub, "amount", r.lng("amount"));
        Store.put(sub, "transaction_id", tx);
        Store.put(sub, "payment_date", Store.format(paidOn, Store.DATE));
        Store.put(sub, "payment_status", "paid");
        if (kind.equals(Store.ADS_SUBSCRIPTION)) {
            JSONObject price = r.store.findFirst(Store.PRICE, p -> p.optString("type").equals("ads")
                    && p.optInt("ads_type") == adsType);
            Store.put(sub, "time", price != null ? price.optInt("time") : 5);
            Store.put(sub, "cityID", b.optLong("cityID"));
            Store.put(sub, "title", "");
            Store.put(sub, "description", "");
            Store.put(sub, "url", "");
            Store.put(sub, "image_footer", "");
            Store.put(sub, "is_completed", 0);
        } else {
            Store.put(sub, "start_time", Store.format(paidOn, Store.DATE));
            Store.put(sub, "end_time", Store.format(addDays(paidOn, duration), Store.DATE));
        }
        long id = r.store.insert(kind, sub);
        if (kind.equals(Store.ADS_SUBSCRIPTION)) {
            Store.put(sub, "ads_id", id);
        }
        refreshSubscriptions(r.store);
        String what = kind.equals(Store.ADS_SUBSCRIPTION) ? "ads" : kind.equals(Store.OFFER_SUBSCRIPTION) ? "offer" : "spotlight";
        if (!kind.equals(Store.SPOTLIGHT_SUBSCRIPTION)) {
            r.store.addNotification(b.optLong("user_id"), 0, kind.equals(Store.ADS_SUBSCRIPTION) ? "ads_sub" : "offer_sub",
                    bid, "Your " + what + " subscription for " + b.optString("title") + " is active");
        }
        return ApiServer.ok(new JSONObject(sub.toString()), "Your " + what + " subscription was bought");
    }

    /**
     * The ad of an ads subscription (ads_id): title, description, start_time (its end is the start
     * plus the subscription's duration unless a later-or-equal end_time is sent), the banner photo
     * (image) for types 1 and 3, the footer photo (image_footer) for types 2 and 3. A photo not sent
     * again keeps the stored one.
     */
    private static JSONObject advertisement(Req r) throws Exception {
        JSONObject b = owned(r, Store.BUSINESS, "business_id");
        JSONObject ad = r.store.get(Store.ADS_SUBSCRIPTION, r.lng("ads_id"));
        if (ad == null) {
            String tx = r.str("transaction_id");
            ad = tx.isEmpty() ? null : r.store.findFirst(Store.ADS_SUBSCRIPTION, x -> x.optString("transaction_id").equals(tx));
        }
        if (ad == null || ad.optLong("business_id") != b.optLong("id")) {
            return ApiServer.fail(404, "Ads subscription not found");
        }
        if (ad.optInt("is_active") != 1) {
            return ApiServer.fail(403, "This ads subscription has ended");
        }
        String title = r.need("title");
        String description = r.need("description");
        Date start = date(r, "start_time");
        Date end = Store.parseDate(r.str("end_time"));
        if (end == null || end.before(start)) {
            end = addDays(start, ad.optInt("duration"));
        }
        int type = ad.optInt("ads_type");
        String banner = r.saveFile("image");
        String footer = r.saveFile("image_footer");
        if ((type & ADS_TYPE_BANNER) != 0 && banner == null && ad.optString("url").isEmpty()) {
            return ApiServer.fail(400, "Upload the banner photo");
        }
        if ((type & ADS_TYPE_FOOTER) != 0 && footer == null && ad.optString("image_footer").isEmpty()) {
            return ApiServer.fail(400, "Upload the footer photo");
        }
        Store.put(ad, "title", title);
        Store.put(ad, "description", description);
        Store.put(ad, "start_time", Store.format(start, Store.DATE));
        Store.put(ad, "end_time", Store.format(end, Store.DATE));
        Store.put(ad, "cityID", r.lng("cityID", b.optLong("cityID")));
        if (banner != null) {
            Store.put(ad, "url", banner);
        }
        if (footer != null) {
            Store.put(ad, "image_footer", footer);
        }
        Store.put(ad, "is_completed", 1);
        refreshSubscriptions(r.store);
        return ApiServer.ok(new JSONObject(ad.toString()), "Your advertisement was saved");
    }

    // ---------------------------------------------------------------- offers and spotlights

    /** All offers or spotlights of one of the user's businesses, newest first. */
    private static JSONObject ofBusiness(Req r, String kind) {
        long bid = owned(r, Store.BUSINESS, "business_id").optLong("id");
        return ApiServer.ok(Views.renderAll(r.store, kind, newest(r.store.find(kind, o -> o.optLong("business_id") == bid)), r));
    }

    /**
     * Create (no offer_id) or change an offer of a business with a running offer subscription:
     * name, description, cityID, start_time and end_time (yyyy-MM-dd) are required, and a photo
     * (image) for a new offer.
     */
    private static JSONObject saveOffer(Req r) {
        return saveSubscribed(r, Store.OFFER, Store.OFFER_SUBSCRIPTION, "cover_image", (o, sub) -> {
            long cityId = city(r);
            Date start = date(r, "start_time");
            Date end = date(r, "end_time");
            if (end.before(start)) {
                throw new ApiServer.Fail(400, "The offer cannot end before it starts");
            }
            Store.put(o, "title", r.str("name"));
            Store.put(o, "cityID", cityId);
            Store.put(o, "start_time", Store.format(start, Store.DATE));
            Store.put(o, "end_time", Store.format(end, Store.DATE));
        });
    }

    /**
     * Create (no spotlight_id) or change a spotlight of a business with a running spotlight
     * subscription: name and description are required, and a photo (image) for a new one. It shows
     * while its subscription runs.
     */
    private static JSONObject saveSpotlight(Req r) {
        return saveSubscribed(r, Store.SPOTLIGHT, Store.SPOTLIGHT_SUBSCRIPTION, "image_path", (p, sub) -> {
            Store.put(p, "name", r.str("name"));
            Store.put(p, "cityID", r.lng("cityID"));
            Store.put(p, "category_id", r.lng("category_id"));
            Store.put(p, "start_time", sub.opt("start_time"));
            Store.put(p, "end_time", sub.opt("end_time"));
        });
    }

    /**
     * Saves an offer or spotlight (kind; its id field kind_id names one to change) of one of the
     * user's businesses (business_id) with a running subscription of subKind. own checks and puts
     * the kind's own fields; the record carries the subscription's transaction id and payment, and
     * the photo (image) under imageField.
     */
    private static JSONObject saveSubscribed(Req r, String kind, String subKind, String imageField,
                                             BiConsumer<JSONObject, JSONObject> own) {
        JSONObject b = owned(r, Store.BUSINESS, "business_id");
        long bid = b.optLong("id");
        JSONObject rec = null;
        if (r.lng(kind + "_id") > 0) {
            rec = owned(r, kind, kind + "_id");
            if (rec.optLong("business_id") != bid) {
                return ApiServer.fail(400, "This " + kind + " belongs to another business");
            }
        }
        JSONObject sub = runningSubscription(r, subKind, bid, kind);
        r.need("name");
        String description = r.need("description");
        boolean created = rec == null;
        if (created) {
            rec = new JSONObject();
            Store.put(rec, "user_id", b.optLong("user_id"));
            Store.put(rec, "business_id", bid);
            Store.put(rec, "is_active", 1);
        }
        own.accept(rec, sub);
        String image = r.saveFile("image");
        if (created && image == null) {
            return ApiServer.fail(400, "image is required");
        }
        Store.put(rec, "description", description);
        for (String k : new String[]{"transaction_id", "duration", "payment_date", "payment_status"}) {
            Store.put(rec, k, sub.opt(k));
        }
        if (image != null) {
            Store.put(rec, imageField, image);
        }
        if (created) {
            r.store.insert(kind, rec);
        }
        refreshSubscriptions(r.store);
        return ApiServer.ok(Views.render(r.store, kind, rec, r), "Your " + kind + (created ? " was created" : " was updated"));
    }

    private static JSONObject deleteOffer(Req r) {
        JSONObject o = owned(r, Store.OFFER, "offer_id");
        forget(r.store, Store.OFFER, o.optLong("id"));
        refreshSubscriptions(r.store);
        return ApiServer.message("Your offer was deleted");
    }

    private static JSONObject deleteSpotlight(Req r) {
        JSONObject p = owned(r, Store.SPOTLIGHT, "spot_id");
        forget(r.store, Store.SPOTLIGHT, p.optLong("id"));
        refreshSubscriptions(r.store);
        return ApiServer.message("Your spotlight was deleted");
    }

    // ---------------------------------------------------------------- statistics

    /**
     * Counts one click (type 1), impression (2) or QR scan (3) of a business today, with the ad
     * (ads_id) or offer (offer_id) it came through. Without business_id, the offer's business.
     * Counter: "revenue|type|business|ads|offer|yyyy-MM-dd".
     */
    private static JSONObject revenueCount(Req r) {
        int type = r.integer("type", 0);
        if (type < 1 || type > 3) {
            return ApiServer.fail(400, "Unknown type " + r.str("type"));
        }
        long offerId = r.lng("offer_id");
        long businessId = r.lng("business_id");
        if (businessId <= 0 && offerId > 0 && r.store.get(Store.OFFER, offerId) != null) {
            businessId = r.store.get(Store.OFFER, offerId).optLong("business_id");
        }
        if (r.store.get(Store.BUSINESS, businessId) == null) {
            return ApiServer.fail(404, "Business not found");
        }
        long n = r.store.increment("revenue|" + type + "|" + businessId + "|" + r.lng("ads_id") + "|" + offerId + "|" + today());
        return ApiServer.message("Counted (" + n + " today)");
    }

    /**
     * One point a day, {day (yyyy-MM-dd), clicks, lable}, of the counts of a type for business_id
     * (only those of ads_id / offer_id when above 0), from start_date to end_date. The range is at
     * most 14 days: a longer one keeps its last 14; without dates, the 14 days up to today; with one
     * date, the 14 days from the start or up to the end.
     */
    private static JSONObject graph(Req r, int type) {
        long businessId = r.lng("business_id");
        if (r.store.get(Store.BUSINESS, businessId) == null) {
            return ApiServer.fail(404, "Business not found");
        }
        Date from = Store.parseDate(Views.date(r.str("start_date"), Store.DATE));
        Date to = Store.parseDate(Views.date(r.str("end_date"), Store.DATE));
        if (to == null) {
            to = from != null ? addDays(from, GRAPH_MAX_DAYS - 1) : Store.parseDate(today());
        }
        if (from == null) {
            from = addDays(to, -(GRAPH_MAX_DAYS - 1));
        }
        if (Store.format(from, Store.DATE).compareTo(Store.format(to, Store.DATE)) > 0) {
            return ApiServer.fail(400, "end_date is before start_date");
        }
        if (Store.format(addDays(to, -(GRAPH_MAX_DAYS - 1)), Store.DATE).compareTo(Store.format(from, Store.DATE)) > 0) {
            from = addDays(to, -(GRAPH_MAX_DAYS - 1));
        }
        long adsId = r.lng("ads_id");
        long offerId = r.lng("offer_id");
        Map<String, Long> counts = new java.util.HashMap<>();
        for (Map.Entry<String, Long> c : r.store.counters("revenue|" + type + "|" + businessId + "|").entrySet()) {
            String[] parts = c.getKey().split("\\|");
            if ((adsId <= 0 || Long.parseLong(parts[3]) == adsId) && (offerId <= 0 || Long.parseLong(parts[4]) == offerId)) {
                counts.merge(parts[5], c.getValue(), Long::sum);
            }
        }
        String first = Store.format(from, "MMM yyyy");
        String last = Store.format(to, "MMM yyyy");
        String label = first.equals(last) ? first : first + " - " + last;
        JSONArray ja = new JSONArray();
        String end = Store.format(to, Store.DATE);
        for (Date d = from; Store.format(d, Store.DATE).compareTo(end) <= 0; d = addDays(d, 1)) {
            String day = Store.format(d, Store.DATE);
            JSONObject jo = new JSONObject();
            Store.put(jo, "day", day);
            Store.put(jo, "clicks", counts.getOrDefault(day, 0L));
            Store.put(jo, "lable", label);
            ja.put(jo);
        }
        return ApiServer.ok(ja);
    }

    // ---------------------------------------------------------------- geocoding

    /**
     * The geocoding answer from the seeded cities, in the shape the map screens read:
     * {"results":[{"formatted_address", "geometry":{"location":{"lat","lng"}}}]}.
     * latlng=lat,lng gives the nearest city; address=text the cities whose name is in the text or
     * holds it.
     */
    private static JSONObject geocode(Req r) {
        List<JSONObject> found = new ArrayList<>();
        if (!r.str("latlng").isEmpty()) {
            String[] parts = r.str("latlng").split(",");
            double lat;
            double lng;
            try {
                lat = Double.parseDouble(parts[0].trim());
                lng = Double.parseDouble(parts[1].trim());
            } catch (RuntimeException e) {
                return geocodeAnswer(found);
            }
            JSONObject nearest = null;
            double best = Double.MAX_VALUE;
            for (JSONObject c : r.store.all(Store.CITY)) {
                double d = Views.km(lat, lng, c.optDouble("latitude", 0), c.optDouble("longitude", 0));
                if (d < best) {
                    best = d;
                    nearest = c;
                }
            }
            if (nearest != null) {
                found.add(nearest);
            }
        } else if (!r.str("address").isEmpty()) {
            String text = r.str("address").toLowerCase(Locale.ROOT);
            for (JSONObject c : r.store.all(Store.CITY)) {
                String name = c.optString("name").toLowerCase(Locale.ROOT);
                if (!name.isEmpty() && (text.contains(name) || name.contains(text))) {
                    found.add(c);
                }
            }
        }
        return geocodeAnswer(found);
    }

    private static JSONObject geocodeAnswer(List<JSONObject> cities) {
        JSONArray results = new JSONArray();
        for (JSONObject c : cities) {
            JSONObject location = new JSONObject();
            Store.put(location, "lat", c.optDouble("latitude", 0));
            Store.put(location, "lng", c.optDouble("longitude", 0));
            JSONObject geometry = new JSONObject();
            Store.put(geometry, "location", location);
            JSONObject jo = new JSONObject();
            Store.put(jo, "formatted_address", c.optString("name"));
            Store.put(jo, "geometry", geometry);
            results.put(jo);
        }
        JSONObject jo = new JSONObject();
        Store.put(jo, "results", results);
        return jo;
    }
}
