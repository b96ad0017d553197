// Part of the stand-in for the app's web API (stubs/server): accounts (log in, sign up, social login, profile, settings, password).
package server;

import org.json.JSONObject;

/**
 * The user/* account paths. Accounts are USER records in the Store; answers carry the user in the
 * fields ApiConstants.parseUser reads (user_id, name, email, image, settings, counts).
 */
final class AccountRoutes {

    private AccountRoutes() {
    }

    /** Profile fields the app sends to user/update_profile_data and keeps on LoginUser. */
    private static final String[] PROFILE_FIELDS = {"name", "phone", "work_email", "work_phone", "address",
            "categories", "description", "fb_link", "twitter_link", "gplus_link", "fav_book", "fav_music",
            "fav_food", "fav_drink", "fav_place"};

    static void register(ApiServer s) {
        s.route("user/login", AccountRoutes::login);
        s.route("user/register", AccountRoutes::register);
        s.route("user/forgot_password", AccountRoutes::forgotPassword);
        s.route("user/social_login", AccountRoutes::socialLogin);
        s.route("user/get_user_profile_data", AccountRoutes::profile);
        s.route("user/sign_out", AccountRoutes::signOut);
        s.route("user/update_profile_data", AccountRoutes::updateProfile);
        s.route("user/change_password", AccountRoutes::changePassword);
    }

    private static JSONObject login(Req r) {
        String email = r.need("email");
        String password = r.need("password");
        JSONObject u = r.store.userByEmail(email);
        if (u == null) {
            return ApiServer.fail(404, "No account uses this email address");
        }
        if (u.optString("password").isEmpty() || !u.optString("password").equals(password)) {
            return ApiServer.fail(400, "The password is not correct");
        }
        Store.put(u, "deviceid", r.str("deviceid"));
        return ApiServer.ok(Views.user(r.store, u));
    }

    private static JSONObject register(Req r) {
        String name = r.need("name");
        String email = OwnerRoutes.email(r);
        String password = r.need("password");
        if (r.store.userByEmail(email) != null) {
            return ApiServer.fail(601, "An account with this email address already exists");
        }
        JSONObject u = r.store.addUser(name, email, password);
        String photo = r.saveFile("image");
        if (photo != null) {
            Store.put(u, "image", photo);
        }
        Store.put(u, "deviceid", r.str("deviceid"));
        return ApiServer.ok(Views.user(r.store, u));
    }

    private static JSONObject forgotPassword(Req r) {
        String email = r.need("email");
        JSONObject u = r.store.userByEmail(email);
        if (u == null) {
            return ApiServer.fail(404, "No account uses this email address");
        }
        if (u.optString("password").isEmpty()) {
            return ApiServer.fail(400, "This account signs in with Facebook or Google and has no password");
        }
        return ApiServer.message("A link to reset your password was sent to " + u.optString("email"));
    }

    /**
     * social_type "f" (Facebook) or "g" (Google) with social_id: finds the account with that id,
     * else the account with the email (and links the id to it), else makes one.
     */
    private static JSONObject socialLogin(Req r) {
        String type = r.need("social_type");
        String socialId = r.need("social_id");
        String idField;
        if (type.equalsIgnoreCase("f")) {
            idField = "fb_id";
        } else if (type.equalsIgnoreCase("g")) {
            idField = "gplus_id";
        } else {
            return ApiServer.fail(400, "Unknown social_type " + type);
        }
        JSONObject u = r.store.findFirst(Store.USER, x -> x.optString(idField).equals(socialId));
        if (u == null) {
            u = r.store.userByEmail(r.str("email"));
        }
        if (u == null) {
            u = r.store.addUser(r.str("name", "User"), r.str("email"), "");
            Store.put(u, "image", r.str("image"));
        }
        Store.put(u, idField, socialId);
        if (u.optString("image").isEmpty()) {
            Store.put(u, "image", r.str("image"));
        }
        Store.put(u, "deviceid", r.str("deviceid"));
        return ApiServer.ok(Views.user(r.store, u));
    }

    private static JSONObject profile(Req r) {
        return ApiServer.ok(Views.user(r.store, r.user()));
    }

    private static JSONObject signOut(Req r) {
        JSONObject u = r.user();
        Store.put(u, "deviceid", "");
        return ApiServer.message("You are logged out");
    }

    /**
     * Changes only the fields sent: the profile form (with an optional new photo file "image")
     * and the settings (is_notification ON/OFF, notification_sound YES/NO, distance_type KM/MILE).
     */
    private static JSONObject updateProfile(Req r) {
        JSONObject u = r.user();
        if (r.has("name") && r.str("name").isEmpty()) {
            return ApiServer.fail(400, "name is required");
        }
        String email = r.str("email");
        if (!email.isEmpty() && !email.equalsIgnoreCase(u.optString("email"))) {
            JSONObject other = r.store.userByEmail(email);
            if (other != null && other.optLong("id") != u.optLong("id")) {
                return ApiServer.fail(601, "An account with this email address already exists");
            }
            Store.put(u, "email", email);
        }
        for (String k : PROFILE_FIELDS) {
            if (r.has(k)) {
                Store.put(u, k, r.str(k));
            }
        }
        if (r.has("is_notification")) {
            Store.put(u, "is_notification", r.str("is_notification").equalsIgnoreCase("ON") ? "ON" : "OFF");
        }
        if (r.has("notification_sound")) {
            Store.put(u, "notification_sound", r.str("notification_sound").equalsIgnoreCase("YES") ? "YES" : "NO");
        }
        if (!r.str("distance_type").isEmpty()) {
            Store.put(u, "distance_type", r.str("distance_type").equalsIgnoreCase("MILE") ? "MILE" : "KM");
        }
        String photo = r.saveFile("image");
        if (photo != null) {
            Store.put(u, "image", photo);
        } else if (r.str("image").startsWith("http")) {
            Store.put(u, "image", r.str("image"));
        }
        return ApiServer.ok(Views.user(r.store, u));
    }

    private static JSONObject changePassword(Req r) {
        JSONObject u = r.user();
        String old = r.need("old_password");
        String password = r.need("new_password");
        if (!u.optString("password").equals(old)) {
            return ApiServer.fail(400, "The old password is not correct");
        }
        if (password.length() < 6) {
            return ApiServer.fail(400, "The new password must have at least 6 characters");
        }
        Store.put(u, "password", password);
        return ApiServer.message("Your password was changed");
    }
}
