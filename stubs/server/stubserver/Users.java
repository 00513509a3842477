// Stands in for the backend's user endpoints: register, login, social (Facebook / Google+) login,
// session keys, profile edit with photo upload, password change, the user's activity, read
// history and notifications, and device registrations for push.
package stubserver;

import static stubserver.StubServer.obj;
import static stubserver.StubServer.page;
import static stubserver.Store.where;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import stubserver.StubServer.Answer;
import stubserver.StubServer.Req;

final class Users {
    private static final String[] USER_KEYS = {"id", "username", "first_name", "last_name", "gender", "city",
            "facebook_user_id", "photo_url", "birthdate", "email"};
    private static final String[] SOCIAL_KEYS = {"username", "first_name", "last_name", "gender", "city",
            "facebook_user_id", "birthdate", "email"};

    static Answer handle(Store s, Req r) throws JSONException {
        String[] p = r.seg;
        JSONObject me = s.sessionUser(r.headers.getFirst("Authorization"));
        if (p[0].equals("devices")) return p.length == 1 && r.is("POST") ? device(s, r, me) : null;
        if (p.length == 1) {
            if (r.is("POST") && "1".equals(r.param("type_register"))) return register(s, r);
            if (r.is("POST") && "2".equals(r.param("type_register"))) return social(s, r);
            if (r.is("POST")) return me == null ? unauthorized() : editProfile(s, r, me);
            return null;
        }
        if (p.length != 2) return null;
        if (p[1].equals("login") && r.is("POST")) return login(s, r);
        if (p[1].equals("password") && r.is("PUT")) return me == null ? unauthorized() : password(r, me);
        if (!r.is("GET")) return null;
        if (p[1].equals("activity")) return me == null ? unauthorized() : activity(s, r, me);
        if (p[1].equals("history")) return me == null ? unauthorized() : history(s, r, me);
        if (p[1].equals("notification")) return me == null ? unauthorized() : notifications(s, r, me);
        return null;
    }

    static Answer unauthorized() {
        return Answer.error(401, "a valid session key is required in Authorization");
    }

    /** The user as the app reads it (no password). */
    static JSONObject userJson(JSONObject u) throws JSONException {
        return new JSONObject(u, USER_KEYS);
    }

    private static JSONObject newUser(Store s) throws JSONException {
        JSONObject u = obj("id", Store.nextId(s.users), "created", StubServer.now(), "password", "");
        for (String k : USER_KEYS) if (!u.has(k)) u.put(k, "");
        s.users.add(u);
        return u;
    }

    /** A new session key for the user, answered with the user. */
    private static Answer signIn(Store s, JSONObject u) throws JSONException {
        String key = Store.key();
        s.sessions.put(key, u.optInt("id"));
        return Answer.ok("session_key", key, "user", userJson(u));
    }

    private static JSONObject byEmail(Store s, String email) {
        for (JSONObject u : s.users) if (email != null && !email.isEmpty() && u.optString("email").equalsIgnoreCase(email)) return u;
        return null;
    }

    private static Answer register(Store s, Req r) throws JSONException {
        if (byEmail(s, r.param("email")) != null) return Answer.error(400, "this email is already registered");
        JSONObject u = newUser(s);
        for (String k : new String[] {"email", "password", "first_name"}) u.put(k, r.params.getOrDefault(k, ""));
        return signIn(s, u);
    }

    private static Answer social(Store s, Req r) throws JSONException {
        String fbId = r.param("facebook_user_id");
        if (fbId == null || fbId.isEmpty()) return Answer.error(400, "facebook_user_id is required");
        List<JSONObject> found = where(s.users, "facebook_user_id", fbId);
        JSONObject u = found.isEmpty() ? newUser(s) : found.get(0);
        if (found.isEmpty()) for (String k : SOCIAL_KEYS) u.put(k, r.params.getOrDefault(k, ""));
        return signIn(s, u);
    }

    private static Answer login(Store s, Req r) throws JSONException {
        JSONObject u = byEmail(s, r.param("email"));
        if (u == null || !u.optString("password").equals(r.param("password"))) return Answer.error(400, "invalid email or password");
        return signIn(s, u);
    }

    private static Answer editProfile(Store s, Req r, JSONObject me) throws JSONException {
        if (r.param("first_name") != null) me.put("first_name", r.param("first_name"));
        byte[] photo = r.files.get("photo");
        if (photo != null) {
            String name = "user" + me.optInt("id") + "-" + (s.photos.size() + 1);
            s.photos.put(name, photo);
            me.put("photo_url", StubServer.PHOTOS + name);
        }
        return Answer.ok("user", userJson(me));
    }

    private static Answer password(Req r, JSONObject me) throws JSONException {
        if (!me.optString("password").equals(r.param("current_password"))) return Answer.error(400, "the current password is wrong");
        me.put("password", r.params.getOrDefault("password", ""));
        return Answer.ok("user", userJson(me));
    }

    /** One row per news the user liked or commented on: activity = like, comment, share digits. */
    private static Answer activity(Store s, Req r, JSONObject me) throws JSONException {
        int uid = me.optInt("id");
        Map<Integer, JSONObject> rows = new LinkedHashMap<>();
        for (JSONObject like : where(s.newsLikes, "user_id", uid)) mark(s, rows, uid, like.optInt("news_id"), like.optString("created"), 0);
        for (JSONObject c : where(s.comments, "user_id", uid)) mark(s, rows, uid, c.optInt("news_id"), c.optString("created"), 1);
        return Answer.ok("user_activity", StubServer.array(page(newestFirst(new ArrayList<>(rows.values())), r)));
    }

    private static void mark(Store s, Map<Integer, JSONObject> rows, int uid, int newsId, String when, int digit) throws JSONException {
        JSONObject row = rows.get(newsId);
        if (row == null) {
            JSONObject n = Store.byId(s.news, newsId);
            row = obj("news_id", newsId, "user_id", uid, "created_date", when, "title", n == null ? "" : n.optString("title"), "activity", "000");
            rows.put(newsId, row);
        }
        char[] digits = row.optString("activity").toCharArray();
        digits[digit] = '1';
        row.put("activity", new String(digits));
        if (when.compareTo(row.optString("created_date")) > 0) row.put("created_date", when);
    }

    private static Answer history(Store s, Req r, JSONObject me) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject read : where(s.reads, "user_id", me.optInt("id"))) {
            JSONObject n = Store.byId(s.news, read.optInt("news_id"));
            rows.add(obj("news_id", read.optInt("news_id"), "user_id", me.optInt("id"), "created_date", read.optString("created"),
                    "title", n == null ? "" : n.optString("title")));
        }
        return Answer.ok("user_history", StubServer.array(page(newestFirst(rows), r)));
    }

    private static Answer notifications(Store s, Req r, JSONObject me) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject n : where(s.notifications, "to_user_id", me.optInt("id"))) {
            rows.add(obj("id", n.optInt("id"), "comment_id", n.optInt("comment_id"), "parent_id", n.opt("parent_id"),
                    "user_id", n.optInt("user_id"), "news_id", n.optInt("news_id"), "created_date", n.optString("created"),
                    "text", n.optString("text"), "type", n.optString("type")));
        }
        return Answer.ok("user_notification", StubServer.array(page(newestFirst(rows), r)));
    }

    /** Later rows first; among equal times the later-stored row first. */
    private static List<JSONObject> newestFirst(List<JSONObject> rows) {
        List<JSONObject> out = new ArrayList<>();
        for (int i = rows.size() - 1; i >= 0; i--) out.add(rows.get(i));
        out.sort(Comparator.comparing((JSONObject o) -> o.optString("created_date")).reversed());
        return out;
    }

    /** Registers (or updates) a device's push token, linked to the signed-in user if any. */
    private static Answer device(Store s, Req r, JSONObject me) throws JSONException {
        List<JSONObject> found = where(s.devices, "device_id", r.param("device_id"));
        JSONObject d = found.isEmpty() ? new JSONObject() : found.get(0);
        if (found.isEmpty()) s.devices.add(d);
        d.put("device_id", r.param("device_id")).put("push_token", r.param("push_token"))
                .put("device_platform", r.param("device_platform")).put("categories", r.param("categories"))
                .put("user_id", me == null ? JSONObject.NULL : me.opt("id")).put("created", StubServer.now());
        return Answer.ok("device", new JSONObject(d.toString()));
    }
}
