// Stands in for the backend's database: what the server stand-in stores, seeded from
// stubs/server/seed.json (read relative to the working directory, the project root). Rows are JSON
// objects; tests read and change them directly, and reset() goes back to the seed.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Store {
    /** Seed rows: {id, name, featured, featured_tag, image}. */
    public final List<JSONObject> categories = new ArrayList<>();
    /** Seed rows: {id, title, description, content, categories:[ids], tags:[ids], rss, published, image, featured, short_url, site_link}. */
    public final List<JSONObject> news = new ArrayList<>();
    /** Seed rows: {id, description}. */
    public final List<JSONObject> tags = new ArrayList<>();
    /** Seed rows: {id, name, url}. */
    public final List<JSONObject> rss = new ArrayList<>();
    /** Seed rows: {id, code_id, title, text}. */
    public final List<JSONObject> commandCenter = new ArrayList<>();
    /** {id, email, password, first_name, last_name, username, gender, city, facebook_user_id, photo_url, birthdate, created}. */
    public final List<JSONObject> users = new ArrayList<>();
    /** {id, news_id, parent_id (0 = top level), user_id, comment, created}. */
    public final List<JSONObject> comments = new ArrayList<>();
    /** {comment_id, user_id, created}. */
    public final List<JSONObject> commentLikes = new ArrayList<>();
    /** {news_id, user_id, created}. */
    public final List<JSONObject> newsLikes = new ArrayList<>();
    /** Read history, one row per user and news: {news_id, user_id, created}. */
    public final List<JSONObject> reads = new ArrayList<>();
    /** {id, to_user_id, user_id (who acted), comment_id, parent_id, news_id, text, type, created}. */
    public final List<JSONObject> notifications = new ArrayList<>();
    /** {device_id, push_token, device_platform, categories, user_id, created}. */
    public final List<JSONObject> devices = new ArrayList<>();
    /** Posted statuses: {id, text, user_id, created_at}. */
    public final List<JSONObject> tweets = new ArrayList<>();
    /** Session key to user id. */
    public final Map<String, Integer> sessions = new HashMap<>();
    /** Uploaded profile photos by file name. */
    public final Map<String, byte[]> photos = new HashMap<>();
    /** OAuth tokens (request and access) by token. */
    public final Map<String, JSONObject> oauthTokens = new HashMap<>();
    /** The account the Twitter sign-in page authorises: {id, screen_name, name}. */
    public JSONObject twitterAccount;
    /** The FAQ page (HTML). */
    public String faq;

    private static final SecureRandom RANDOM = new SecureRandom();

    Store() {
        reset();
    }

    /** Drops everything stored and loads the seed again. */
    public synchronized void reset() {
        for (List<JSONObject> l : List.of(categories, news, tags, rss, commandCenter, users, comments, commentLikes,
                newsLikes, reads, notifications, devices, tweets)) l.clear();
        sessions.clear();
        photos.clear();
        oauthTokens.clear();
        try {
            JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8));
            load(seed.getJSONArray("categories"), categories);
            load(seed.getJSONArray("news"), news);
            load(seed.getJSONArray("tags"), tags);
            load(seed.getJSONArray("rss"), rss);
            load(seed.getJSONArray("command_center"), commandCenter);
            twitterAccount = seed.getJSONObject("twitter_account");
            faq = seed.getString("faq");
        } catch (Exception e) {
            throw new IllegalStateException("cannot read stubs/server/seed.json", e);
        }
    }

    private static void load(JSONArray from, List<JSONObject> to) {
        for (int i = 0; i < from.length(); i++) to.add(from.optJSONObject(i));
    }

    /** The user a session key belongs to, or null. */
    public JSONObject sessionUser(String key) {
        Integer id = key == null ? null : sessions.get(key);
        return id == null ? null : byId(users, id);
    }

    public static JSONObject byId(List<JSONObject> rows, int id) {
        for (JSONObject o : rows) if (o.optInt("id") == id) return o;
        return null;
    }

    /** Rows whose key has this value (compared as text). */
    public static List<JSONObject> where(List<JSONObject> rows, String key, Object value) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : rows) if (o.optString(key).equals(String.valueOf(value))) out.add(o);
        return out;
    }

    static int nextId(List<JSONObject> rows) {
        int max = 0;
        for (JSONObject o : rows) max = Math.max(max, o.optInt("id"));
        return max + 1;
    }

    /** A fresh random key (session keys, OAuth tokens and verifiers). */
    static String key() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        StringBuilder hex = new StringBuilder();
        for (byte x : bytes) hex.append(String.format("%02x", x));
        return hex.toString();
    }

    static boolean contains(JSONArray ids, int id) {
        for (int i = 0; ids != null && i < ids.length(); i++) if (ids.optInt(i) == id) return true;
        return false;
    }
}
