// Part of the stand-in for the app's web API (stubs/server): the in-memory state every answer is computed from.
package server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All state of the web API replacement, kept in memory. Every method is synchronized on the store,
 * and ApiServer runs each handler while holding that lock, so a handler may read and change the
 * records it gets without further care.
 * <p>
 * Records: per kind, a map of id to JSONObject in insertion order. The records carry the field
 * names the app's parsers read (ApiConstants), so a renderer (Views) only adds computed values:
 * <ul>
 * <li>USER: id, name, email, password, image, fb_id, gplus_id, deviceid, phone, work_email,
 * work_phone, address, categories, description, fb_link, twitter_link, gplus_link, fav_book,
 * fav_music, fav_food, fav_drink, fav_place, is_notification (ON/OFF), notification_sound (YES/NO),
 * distance_type (KM/MILE).</li>
 * <li>BUSINESS: id, user_id, title, description, email, mobile, cityID, category_id, latitude,
 * longitude, location, address, website, fb_link, twitter_link, gplus_link, working_hours, since,
 * cover_image, medias [{media_id, type i/v, image_path, thumb}], datetime.</li>
 * <li>EVENT: id, user_id, title, description, email, mobile, website, cityID, category_id, lat,
 * lng, location, venue, start_time, end_time (yyyy-MM-dd HH:mm), cover_image, medias, event_type,
 * datetime.</li>
 * <li>OFFER: id, user_id, business_id, title, description, cover_image, start_time, end_time
 * (yyyy-MM-dd), duration, payment_date, payment_status, is_active (0 switches it off), datetime.</li>
 * <li>SPOTLIGHT: id, user_id, business_id, name, description, image_path, payment_date,
 * payment_status, duration, start_time, end_time, is_active, datetime.</li>
 * <li>ARTICLE (seed; id = article_id), NEWS (seed), NEWS_CATEGORY, CATEGORY (type 1 business,
 * 2 event), CITY (name, latitude, longitude), PRICE, SLIDER: administrator content from
 * seed.json.</li>
 * <li>COMMENT: id, user_id, kind (the target's kind), target_id, comment, rate (0 = no rating),
 * datetime. Ratings and comments are the same records: total_ratting / avg_ratting count the
 * records with rate &gt; 0, CommentedusersLists those with a comment text.</li>
 * <li>NOTIFICATION: id, user_id (receiver), title, message, image, type
 * (ApiConstants.NOTY_*), redirect_id, is_status (1 unread, 0 read), datetime. Use
 * {@link #addNotification}.</li>
 * <li>FRIENDSHIP: id, user_id (sender), touser_id, status (0 pending, 1 accepted, 2 rejected).</li>
 * <li>ADS_SUBSCRIPTION, OFFER_SUBSCRIPTION, SPOTLIGHT_SUBSCRIPTION: records in the field names of
 * ApiConstants' parse*SubscriptionData, with business_id.</li>
 * </ul>
 * Relations (likes, views, wishlist favourites, shares, attendance): per (relation, kind, target
 * id), the users in the order they came, each with an int value (1, or e.g. an attendance
 * status). Counters: named longs for statistics (see {@link #increment}).
 */
public class Store {

    public static final String USER = "user";
    public static final String BUSINESS = "business";
    public static final String EVENT = "event";
    public static final String OFFER = "offer";
    public static final String SPOTLIGHT = "spotlight";
    public static final String ARTICLE = "article";
    public static final String NEWS = "news";
    public static final String NEWS_CATEGORY = "news_category";
    public static final String CATEGORY = "category";
    public static final String CITY = "city";
    public static final String PRICE = "price";
    public static final String SLIDER = "slider";
    public static final String COMMENT = "comment";
    public static final String NOTIFICATION = "notification";
    public static final String FRIENDSHIP = "friendship";
    public static final String ADS_SUBSCRIPTION = "ads_subscription";
    public static final String OFFER_SUBSCRIPTION = "offer_subscription";
    public static final String SPOTLIGHT_SUBSCRIPTION = "spotlight_subscription";

    public static final String LIKE = "like";
    public static final String VIEW = "view";
    public static final String FAVOURITE = "favourite";
    public static final String SHARE = "share";
    public static final String ATTEND = "attend";

    /** Server date formats, as ApiConstants' parsers read them through DateUtils. */
    public static final String DATE = "yyyy-MM-dd";
    public static final String DATE_TIME = "yyyy-MM-dd HH:mm";

    private final Map<String, LinkedHashMap<Long, JSONObject>> tables = new HashMap<>();
    private final Map<String, Long> lastIds = new HashMap<>();
    private final Map<String, LinkedHashMap<Long, Integer>> relations = new HashMap<>();
    private final Map<String, Long> counters = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> fileTypes = new HashMap<>();
    private final String filesUrl;
    private long fileCount;

    /**
     * @param filesUrl absolute URL under which stored files are served, ending with "/files/"
     */
    public Store(String filesUrl) {
        this.filesUrl = filesUrl;
    }

    public String getFilesUrl() {
        return filesUrl;
    }

    // ---------------------------------------------------------------- records

    private LinkedHashMap<Long, JSONObject> table(String kind) {
        return tables.computeIfAbsent(kind, k -> new LinkedHashMap<>());
    }

    /**
     * Adds a record. It keeps its "id" when above 0, otherwise gets the next free one. Returns the
     * id.
     */
    public synchronized long insert(String kind, JSONObject rec) {
        long id = rec.optLong("id");
        long last = lastIds.getOrDefault(kind, 0L);
        if (id <= 0) {
            id = last + 1;
        }
        lastIds.put(kind, Math.max(last, id));
        put(rec, "id", id);
        if (!rec.has("datetime")) {
            put(rec, "datetime", format(new Date(), DATE_TIME));
        }
        // Media ids the record brings (seed data) are not issued again (OwnerRoutes.addMedia).
        JSONArray medias = rec.optJSONArray("medias");
        for (int i = 0; medias != null && i < medias.length(); i++) {
            JSONObject m = medias.optJSONObject(i);
            if (m != null && m.optLong("media_id") > counter("media|next_id")) {
                counters.put("media|next_id", m.optLong("media_id"));
            }
        }
        table(kind).put(id, rec);
        return id;
    }

    public synchronized JSONObject get(String kind, long id) {
        return table(kind).get(id);
    }

    public synchronized boolean remove(String kind, long id) {
        return table(kind).remove(id) != null;
    }

    /** All records of a kind, oldest first. The list is a copy; the records are the stored ones. */
    public synchronized List<JSONObject> all(String kind) {
        return new ArrayList<>(table(kind).values());
    }

    public synchronized List<JSONObject> find(String kind, Predicate<JSONObject> test) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject rec : table(kind).values()) {
            if (test.test(rec)) {
                list.add(rec);
            }
        }
        return list;
    }

    public synchronized JSONObject findFirst(String kind, Predicate<JSONObject> test) {
        for (JSONObject rec : table(kind).values()) {
            if (test.test(rec)) {
                return rec;
            }
        }
        return null;
    }

    public synchronized int removeAll(String kind, Predicate<JSONObject> test) {
        int n = 0;
        for (Iterator<JSONObject> it = table(kind).values().iterator(); it.hasNext(); ) {
            if (test.test(it.next())) {
                it.remove();
                n++;
            }
        }
        return n;
    }

    /** Runs a change on a stored record under the store's lock; false when there is none. */
    public synchronized boolean update(String kind, long id, Consumer<JSONObject> change) {
        JSONObject rec = get(kind, id);
        if (rec == null) {
            return false;
        }
        change.accept(rec);
        return true;
    }

    /** The "name" (or "title") of a record, "" when there is none. */
    public synchronized String name(String kind, long id) {
        JSONObject rec = get(kind, id);
        if (rec == null) {
            return "";
        }
        return rec.has("name") ? rec.optString("name") : rec.optString("title");
    }

    // ---------------------------------------------------------------- relations

    private static String relKey(String rel, String kind, long id) {
        return rel + "|" + kind + "|" + id;
    }

    /** Sets (value &gt; 0) or clears (value &lt;= 0) a user's relation to a target. */
    public synchronized void relate(String rel, String kind, long id, long userId, int value) {
        String key = relKey(rel, kind, id);
        if (value > 0) {
            relations.computeIfAbsent(key, k -> new LinkedHashMap<>()).put(userId, value);
        } else if (relations.containsKey(key)) {
            relations.get(key).remove(userId);
        }
    }

    /** Turns a user's relation on when off and off when on; returns whether it is on now. */
    public synchronized boolean toggle(String rel, String kind, long id, long userId) {
        boolean on = !has(rel, kind, id, userId);
        relate(rel, kind, id, userId, on ? 1 : 0);
        return on;
    }

    public synchronized boolean has(String rel, String kind, long id, long userId) {
        LinkedHashMap<Long, Integer> m = relations.get(relKey(rel, kind, id));
        return m != null && m.containsKey(userId);
    }

    /** The relation's value for a user, 0 when there is none. */
    public synchronized int value(String rel, String kind, long id, long userId) {
        LinkedHashMap<Long, Integer> m = relations.get(relKey(rel, kind, id));
        Integer v = m == null ? null : m.get(userId);
        return v == null ? 0 : v;
    }

    public synchronized int count(String rel, String kind, long id) {
        LinkedHashMap<Long, Integer> m = relations.get(relKey(rel, kind, id));
        return m == null ? 0 : m.size();
    }

    /** Users related to a target, in the order they came; with value &gt; 0 only if asked. */
    public synchronized List<Long> users(String rel, String kind, long id) {
        LinkedHashMap<Long, Integer> m = relations.get(relKey(rel, kind, id));
        return m == null ? new ArrayList<>() : new ArrayList<>(m.keySet());
    }

    /** Ids of the targets of one kind that a user is related to (e.g. a wishlist). */
    public synchronized List<Long> targets(String rel, String kind, long userId) {
        List<Long> ids = new ArrayList<>();
        String prefix = rel + "|" + kind + "|";
        for (Map.Entry<String, LinkedHashMap<Long, Integer>> e : relations.entrySet()) {
            if (e.getKey().startsWith(prefix) && e.getValue().containsKey(userId)) {
                ids.add(Long.parseLong(e.getKey().substring(prefix.length())));
            }
        }
        ids.sort(null);
        return ids;
    }

    /** Drops every relation of a target (when it is deleted). */
    public synchronized void forget(String kind, long id) {
        String suffix = "|" + kind + "|" + id;
        relations.keySet().removeIf(k -> k.endsWith(suffix));
    }

    // ---------------------------------------------------------------- counters (statistics)

    /** Adds one to a named counter, e.g. "click|business|12|2024-05-01"; returns the new value. */
    public synchronized long increment(String key) {
        long v = counters.getOrDefault(key, 0L) + 1;
        counters.put(key, v);
        return v;
    }

    public synchronized long counter(String key) {
        return counters.getOrDefault(key, 0L);
    }

    /** The counters whose name starts with the prefix, in the order they were first counted. */
    public synchronized Map<String, Long> counters(String prefix) {
        Map<String, Long> m = new LinkedHashMap<>();
        for (Map.Entry<String, Long> e : counters.entrySet()) {
            if (e.getKey().startsWith(prefix)) {
                m.put(e.getKey(), e.getValue());
            }
        }
        return m;
    }

    // ---------------------------------------------------------------- files

    /** Keeps an uploaded file and returns the absolute URL it is served under. */
    public synchronized String putFile(String fileName, String contentType, byte[] bytes) {
        String clean = fileName == null ? "" : fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        if (clean.isEmpty() || clean.startsWith(".")) {
            clean = "file" + clean;
        }
        String name = "u/" + (++fileCount) + "-" + clean;
        files.put(name, bytes);
        fileTypes.put(name, contentType == null ? "application/octet-stream" : contentType);
        return filesUrl + name;
    }

    /** A stored file by its name under /files/, or null. */
    public synchronized byte[] file(String name) {
        return files.get(name);
    }

    public synchronized String fileType(String name) {
        String type = fileTypes.get(name);
        if (type != null && !type.equals("application/octet-stream")) {
            return type;
        }
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".mp4")) return "video/mp4";
        return type == null ? "application/octet-stream" : type;
    }

    // ---------------------------------------------------------------- seed

    /**
     * Loads the administrator content. Arrays: cities, categories, prices, slider,
     * news_categories, articles, news. "/files/..." values become absolute file URLs.
     */
    public synchronized void loadSeed(JSONObject seed) {
        String[][] parts = {{"cities", CITY}, {"categories", CATEGORY}, {"prices", PRICE},
                {"slider", SLIDER}, {"news_categories", NEWS_CATEGORY}, {"articles", ARTICLE},
                {"news", NEWS}};
        for (String[] part : parts) {
            JSONArray ja = seed.optJSONArray(part[0]);
            for (int i = 0; ja != null && i < ja.length(); i++) {
                JSONObject rec = absolute(ja.optJSONObject(i));
                if (part[1].equals(ARTICLE) && !rec.has("id")) {
                    put(rec, "id", rec.optLong("article_id"));
                }
                insert(part[1], rec);
            }
        }
    }

    private JSONObject absolute(JSONObject rec) {
        JSONObject copy = new JSONObject();
        for (Iterator<String> it = rec.keys(); it.hasNext(); ) {
            String k = it.next();
            put(copy, k, absoluteValue(rec.opt(k)));
        }
        return copy;
    }

    private Object absoluteValue(Object v) {
        if (v instanceof String && ((String) v).startsWith("/files/")) {
            return filesUrl + ((String) v).substring("/files/".length());
        }
        if (v instanceof JSONObject) {
            return absolute((JSONObject) v);
        }
        if (v instanceof JSONArray) {
            JSONArray ja = new JSONArray();
            for (int i = 0; i < ((JSONArray) v).length(); i++) {
                ja.put(absoluteValue(((JSONArray) v).opt(i)));
            }
            return ja;
        }
        return v;
    }

    // ---------------------------------------------------------------- users

    public synchronized JSONObject userByEmail(String email) {
        if (email == null || email.trim().isEmpty()) {
            return null;
        }
        String e = email.trim();
        return findFirst(USER, u -> u.optString("email").equalsIgnoreCase(e));
    }

    /** Makes an account with the default settings; returns its record. */
    public synchronized JSONObject addUser(String name, String email, String password) {
        JSONObject u = new JSONObject();
        put(u, "name", name);
        put(u, "email", email == null ? "" : email.trim());
        put(u, "password", password == null ? "" : password);
        put(u, "image", "");
        put(u, "is_notification", "ON");
        put(u, "notification_sound", "YES");
        put(u, "distance_type", "KM");
        insert(USER, u);
        return u;
    }

    /** The friendship record between two users, whichever sent it, or null. */
    public synchronized JSONObject friendship(long a, long b) {
        return findFirst(FRIENDSHIP, f -> (f.optLong("user_id") == a && f.optLong("touser_id") == b)
                || (f.optLong("user_id") == b && f.optLong("touser_id") == a));
    }

    /** Records a user's comment on a target with its star rate (0 = none); returns the record. */
    public synchronized JSONObject addComment(long userId, String kind, long targetId, String comment, double rate) {
        JSONObject c = new JSONObject();
        put(c, "user_id", userId);
        put(c, "kind", kind);
        put(c, "target_id", targetId);
        put(c, "comment", comment);
        put(c, "rate", rate);
        insert(COMMENT, c);
        return c;
    }

    // ---------------------------------------------------------------- notifications

    /**
     * Records a notification for a user about another user's action (a like, comment, share,
     * friend request, favourite...). Nothing is recorded for a user's own action or for an unknown
     * receiver. The sender's name is the title and their photo the image.
     *
     * @param type       one of ApiConstants.NOTY_* ("lk_bns", "sent_req", ...)
     * @param redirectId the id of what the notification opens (business, offer, event, user...)
     * @return the record, or null when none was made
     */
    public synchronized JSONObject addNotification(long toUserId, long fromUserId, String type,
                                                   long redirectId, String message) {
        if (toUserId <= 0 || toUserId == fromUserId || get(USER, toUserId) == null) {
            return null;
        }
        JSONObject from = get(USER, fromUserId);
        JSONObject n = new JSONObject();
        put(n, "user_id", toUserId);
        put(n, "title", from != null ? from.optString("name") : "Zenneren");
        put(n, "message", message);
        put(n, "image", from != null ? from.optString("image") : "");
        put(n, "type", type);
        put(n, "redirect_id", redirectId);
        put(n, "is_status", 1);
        insert(NOTIFICATION, n);
        return n;
    }

    /** Unread notifications of a user. */
    public synchronized int unreadCount(long userId) {
        return find(NOTIFICATION, n -> n.optLong("user_id") == userId && n.optInt("is_status") == 1).size();
    }

    // ---------------------------------------------------------------- small helpers

    /** JSONObject.put without the checked exception. */
    public static JSONObject put(JSONObject jo, String key, Object value) {
        try {
            if (value instanceof Double && (((Double) value).isNaN() || ((Double) value).isInfinite())) {
                value = 0d;
            }
            jo.put(key, value == null ? JSONObject.NULL : value);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        return jo;
    }

    public static String format(Date d, String pattern) {
        return d == null ? "" : new SimpleDateFormat(pattern, Locale.US).format(d);
    }

    /** Parses yyyy-MM-dd HH:mm(:ss) or yyyy-MM-dd; null when the text is neither. */
    public static Date parseDate(String s) {
        if (s == null || s.trim().isEmpty()) {
            return null;
        }
        String t = s.trim();
        for (String p : new String[]{"yyyy-MM-dd HH:mm:ss", DATE_TIME, DATE}) {
            try {
                SimpleDateFormat f = new SimpleDateFormat(p, Locale.US);
                f.setLenient(false);
                java.text.ParsePosition pos = new java.text.ParsePosition(0);
                Date d = f.parse(t, pos);
                if (d != null && pos.getIndex() == t.length()) {
                    return d;
                }
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    static byte[] readAll(java.io.InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
