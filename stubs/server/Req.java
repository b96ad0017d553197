// Part of the stand-in for the app's web API (stubs/server): one parsed request, as handlers see it.
package server;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A request: its method path (relative to the base URL, e.g. "user/login"; absolute, starting
 * with "/", outside it), its form fields (query string, url-encoded body or multipart text parts)
 * and its uploaded files (multipart parts with a file name).
 */
public class Req {

    /** An uploaded file part. */
    public static class Upload {
        public final String fileName;
        public final String contentType;
        public final byte[] bytes;

        Upload(String fileName, String contentType, byte[] bytes) {
            this.fileName = fileName;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    public final String path;
    public final Store store;
    private final Map<String, String> params;
    private final Map<String, Upload> files;

    Req(Store store, String path, Map<String, String> params, Map<String, Upload> files) {
        this.store = store;
        this.path = path;
        this.params = params;
        this.files = files;
    }

    public Map<String, Upload> files() {
        return Collections.unmodifiableMap(files);
    }

    /** True when the field was sent (even empty). */
    public boolean has(String name) {
        return params.containsKey(name);
    }

    /** The trimmed field, "" when absent or sent as the text "null" (the app's ""+null). */
    public String str(String name) {
        String v = params.get(name);
        if (v == null) {
            return "";
        }
        v = v.trim();
        return v.equals("null") ? "" : v;
    }

    public String str(String name, String def) {
        String v = str(name);
        return v.isEmpty() ? def : v;
    }

    /** A required field; a missing or empty one answers 400 "&lt;name&gt; is required". */
    public String need(String name) {
        String v = str(name);
        if (v.isEmpty()) {
            throw new ApiServer.Fail(400, name + " is required");
        }
        return v;
    }

    public long lng(String name) {
        return lng(name, 0);
    }

    public long lng(String name, long def) {
        try {
            String v = str(name);
            return v.isEmpty() ? def : (long) Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public int integer(String name, int def) {
        return (int) lng(name, def);
    }

    public double dbl(String name, double def) {
        try {
            String v = str(name);
            double d = v.isEmpty() ? def : Double.parseDouble(v);
            return Double.isNaN(d) || Double.isInfinite(d) ? def : d;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The "user_id" field: the acting user, 0 for a guest. */
    public long userId() {
        return lng("user_id");
    }

    /** The acting user's record, or a 404 answer when there is none. */
    public org.json.JSONObject user() {
        org.json.JSONObject u = store.get(Store.USER, userId());
        if (u == null) {
            throw new ApiServer.Fail(404, "User not found");
        }
        return u;
    }

    /** Keeps the uploaded file of a field and returns its URL; null when none was sent. */
    public String saveFile(String field) {
        Upload u = files.get(field);
        if (u == null || u.bytes.length == 0) {
            return null;
        }
        return store.putFile(u.fileName, u.contentType, u.bytes);
    }

    /** Comma separated ids in a field ("4,9") as a set, in their order; non-numbers are skipped. */
    public Set<Long> ids(String name) {
        Set<Long> set = new LinkedHashSet<>();
        for (String part : str(name).split(",")) {
            try {
                set.add(Long.parseLong(part.trim()));
            } catch (NumberFormatException ignored) {
            }
        }
        return set;
    }

    /** The Limit items of a list from an index (a paged call's offset()), fewer at its end. */
    public <T> List<T> page(List<T> items, int from) {
        int start = Math.min(from, items.size());
        return items.subList(start, Math.min(items.size(), start + limit()));
    }

    /** Offset of a paged call. */
    public int offset() {
        return Math.max(0, integer("Offset", 0));
    }

    /** Limit of a paged call, 15 by default. */
    public int limit() {
        int l = integer("Limit", 15);
        return l <= 0 ? 15 : l;
    }
}
