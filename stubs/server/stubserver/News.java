// Stands in for the backend's content endpoints: categories, news lists (home with featured news,
// category, keyword, rss source, latest / popular / recommendation), news detail with read
// history, related news, tag and rss search, news likes, comments, replies and comment likes (with
// notifications), command-center messages, the FAQ page, news images and uploaded photos.
package stubserver;

import static stubserver.StubServer.IMAGES;
import static stubserver.StubServer.obj;
import static stubserver.Store.where;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stubserver.StubServer.Answer;
import stubserver.StubServer.Req;

/**
 * Answers the content requests that StubServer routes here by the path segment after the API
 * prefix. Each reply is built from the Store lists, and likes, comments and reads also change
 * those lists. A null answer makes StubServer reply 404. The user comes from the Authorization
 * header through sessionUser, and writes that need a user answer Users.unauthorized() when none is
 * found.
 */
final class News {
    private static final String[] CATEGORY_IMAGES = {"large", "color", "white", "gray"};

    static Answer handle(Store s, Req r) throws JSONException, IOException {
        String[] p = r.seg;
        JSONObject me = s.sessionUser(r.headers.getFirst("Authorization"));
        boolean get = r.is("GET");
        switch (p[0]) {
            case "categories":
                return get && p.length == 1 ? categories(s) : null;
            case "tags":
                return get && p.length == 1 ? search(s, r) : null;
            case "command_center":
                return get && p.length == 1 ? Answer.ok("command_center", StubServer.array(s.commandCenter)) : null;
            case "faq":
                return get && p.length == 1 ? Answer.text(200, "text/html", s.faq) : null;
            case "images":
                return get && p.length == 2 && knownImage(s, p[1]) ? new Answer(200, "image/png", StubServer.png(p[1])) : null;
            case "photos":
                return get && p.length == 2 && s.photos.containsKey(p[1]) ? photo(s.photos.get(p[1])) : null;
            case "comments":
                if (p.length != 3 || !p[2].equals("like") || !r.is("POST")) return null;
                return me == null ? Users.unauthorized() : likeComment(s, r.segInt(1), me);
            case "news":
                if (p.length == 1) return get ? list(s, r, me) : null;
                JSONObject n = Store.byId(s.news, r.segInt(1));
                if (n == null) return Answer.error(404, "no such news: " + p[1]);
                if (p.length == 2) return get ? detail(s, n, me) : null;
                if (p.length != 3) return null;
                if (p[2].equals("related") && get) return related(s, r, n, me);
                if (p[2].equals("comments") && get) return Answer.ok("comments", comments(s, n.optInt("id"), r));
                if (p[2].equals("comments") && r.is("POST")) return me == null ? Users.unauthorized() : postComment(s, r, n, me);
                if (p[2].equals("like") && (r.is("POST") || r.is("DELETE"))) return me == null ? Users.unauthorized() : likeNews(s, r, n, me);
                return null;
            default:
                return null;
        }
    }

    private static Answer categories(Store s) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject c : s.categories) {
            String img = IMAGES + c.optString("image") + "_";
            out.put(obj("id", c.optInt("id"), "name", c.optString("name"), "featured", c.optInt("featured"),
                    "featured_tag", c.optString("featured_tag"), "image_large_url", img + "large.png",
                    "image_color_url", img + "color.png", "image_white_url", img + "white.png", "image_gray_url", img + "gray.png"));
        }
        return Answer.ok("categories", out);
    }

    private static boolean knownImage(Store s, String name) {
        for (JSONObject n : s.news) if (name.equals(n.optString("image"))) return true;
        for (JSONObject c : s.categories) for (String kind : CATEGORY_IMAGES) {
            if (name.equals(c.optString("image") + "_" + kind + ".png")) return true;
        }
        return false;
    }

    private static Answer photo(byte[] bytes) throws IOException {
        String type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(bytes));
        return new Answer(200, type == null ? "application/octet-stream" : type, bytes);
    }

    /** Tags and rss sources whose name holds the keyword. */
    private static Answer search(Store s, Req r) throws JSONException {
        String keyword = r.params.getOrDefault("keyword", "").toLowerCase();
        JSONArray tags = new JSONArray(), rss = new JSONArray();
        for (JSONObject t : s.tags) {
            if (t.optString("description").toLowerCase().contains(keyword)) tags.put(obj("id", t.optInt("id"), "description", t.optString("description")));
        }
        for (JSONObject f : s.rss) {
            if (f.optString("name").toLowerCase().contains(keyword)) rss.put(obj("id", f.optInt("id"), "description", f.optString("name")));
        }
        return Answer.ok("tags", tags, "rss", rss);
    }

    /** News filtered by category_id (one or a comma list), keyword_id or rss_id, ordered by type. */
    private static Answer list(Store s, Req r, JSONObject me) throws JSONException {
        List<JSONObject> rows = newest(s.news);
        String type = r.params.getOrDefault("type", "");
        Set<Integer> cats = new HashSet<>();
        // The filters apply in this order to the newest-first copy: category, then keyword_id,
        // then rss_id. A category_id such as "2, x,5" keeps ids 2 and 5 and skips the non-numeric
        // part.
        for (String id : r.params.getOrDefault("category_id", "").split(",")) {
            if (id.trim().matches("\\d+")) cats.add(Integer.parseInt(id.trim()));
        }
        if (!cats.isEmpty()) rows.removeIf(n -> categoryIds(n).stream().noneMatch(cats::contains));
        int tag = r.intParam("keyword_id", -1);
        if (tag >= 0) rows.removeIf(n -> !Store.contains(n.optJSONArray("tags"), tag));
        int source = r.intParam("rss_id", -1);
        if (source >= 0) rows.removeIf(n -> n.optInt("rss") != source);
        if (type.equals("popular")) rows.sort(Comparator.comparingInt((JSONObject n) -> score(s, n)).reversed());
        if (type.equals("recommendation")) rows = recommended(s, rows, me);
        JSONObject featured = null;
        if (type.equals("home")) {
            // For home, the first featured news in the current order is taken out of the list and
            // returned apart as newsfeatured. When none is featured, rows.remove(null) changes
            // nothing.
            for (JSONObject n : rows) if (n.optBoolean("featured")) { featured = n; break; }
            rows.remove(featured);
        }
        JSONArray items = new JSONArray();
        for (JSONObject n : StubServer.page(rows, r)) items.put(item(s, n, me));
        JSONObject out = obj("news", items);
        if (type.equals("home")) out.put("newsfeatured", featured == null ? JSONObject.NULL : item(s, featured, me));
        return Answer.json(200, out);
    }

    /** Unread news; those sharing a category with what the user read or liked first, then popular. */
    private static List<JSONObject> recommended(Store s, List<JSONObject> rows, JSONObject me) {
        Set<Integer> liked = new HashSet<>(), read = new HashSet<>();
        if (me != null) {
            for (JSONObject x : where(s.reads, "user_id", me.optInt("id"))) read.add(x.optInt("news_id"));
            for (JSONObject x : where(s.newsLikes, "user_id", me.optInt("id"))) liked.add(x.optInt("news_id"));
        }
        Set<Integer> cats = new HashSet<>();
        for (JSONObject n : s.news) if (read.contains(n.optInt("id")) || liked.contains(n.optInt("id"))) cats.addAll(categoryIds(n));
        List<JSONObject> out = new ArrayList<>(rows);
        out.removeIf(n -> read.contains(n.optInt("id")));
        // News sharing a category with read or liked news sort first (key 0 before 1), and ties go
        // by likes plus comments, highest first. Without a user both sets are empty, so only the
        // score orders them.
        out.sort(Comparator.comparingInt((JSONObject n) -> categoryIds(n).stream().anyMatch(cats::contains) ? 0 : 1)
                .thenComparing(Comparator.comparingInt((JSONObject n) -> score(s, n)).reversed()));
        return out;
    }

    private static List<JSONObject> newest(List<JSONObject> news) {
        List<JSONObject> rows = new ArrayList<>(news);
        rows.sort(Comparator.comparing((JSONObject n) -> n.optString("published")).reversed());
        return rows;
    }

    private static int score(Store s, JSONObject n) {
        return where(s.newsLikes, "news_id", n.optInt("id")).size() + where(s.comments, "news_id", n.optInt("id")).size();
    }

    private static List<Integer> categoryIds(JSONObject n) {
        List<Integer> ids = new ArrayList<>();
        JSONArray a = n.optJSONArray("categories");
        for (int i = 0; a != null && i < a.length(); i++) ids.add(a.optInt(i));
        return ids;
    }

    /** A news item in the shape NewsParser / NewsFeatureParser / RecommendedParser read. */
    static JSONObject item(Store s, JSONObject n, JSONObject me) throws JSONException {
        int id = n.optInt("id");
        JSONObject source = Store.byId(s.rss, n.optInt("rss"));
        JSONArray cats = new JSONArray();
        for (int c : categoryIds(n)) {
            JSONObject cat = Store.byId(s.categories, c);
            cats.put(obj("id", c, "name", cat == null ? "" : cat.optString("name")));
        }
        JSONArray likes = new JSONArray();
        boolean liked = false;
        for (JSONObject l : where(s.newsLikes, "news_id", id)) {
            likes.put(obj("id", l.optInt("user_id")));
            liked |= me != null && l.optInt("user_id") == me.optInt("id");
        }
        boolean read = me != null && !where(where(s.reads, "news_id", id), "user_id", me.optInt("id")).isEmpty();
        String image = n.optString("image");
        // user_like is JSON null for anonymous requests and otherwise 1 or 0. A news without an
        // image gets an empty image object.
        return obj("id", id, "title", n.optString("title"), "description", n.optString("description"),
                "total_comment", where(s.comments, "news_id", id).size(), "total_like", likes.length(),
                "user_read", read ? 1 : 0, "likes", likes, "user_like", me == null ? null : liked ? 1 : 0,
                "short_url", n.optString("short_url"), "site_link", n.optString("site_link"),
                "rss_source", obj("source_id", source.optInt("id"), "rss_resource_name", source.optString("name"), "rss_url", source.optString("url")),
                "published_date", obj("date", n.optString("published"), "timezone", "UTC"),
                "categories", cats,
                "image", image.isEmpty() ? new JSONObject() : obj("image_url", IMAGES + image, "type", 2));
    }

    /** The detail; a signed-in reader's request also marks the news read (newest read last). */
    private static Answer detail(Store s, JSONObject n, JSONObject me) throws JSONException {
        if (me != null) {
            s.reads.removeAll(where(where(s.reads, "news_id", n.optInt("id")), "user_id", me.optInt("id")));
            s.reads.add(obj("news_id", n.optInt("id"), "user_id", me.optInt("id"), "created", StubServer.now()));
        }
        return Answer.ok("news", detailJson(s, n, me));
    }

    private static JSONObject detailJson(Store s, JSONObject n, JSONObject me) throws JSONException {
        JSONObject d = item(s, n, me);
        JSONArray top = topLevel(s, n.optInt("id"));
        JSONArray last = new JSONArray();
        // This walks the top-level comments from the end, so last_comment holds up to the three
        // newest, newest first.
        for (int i = top.length() - 1; i >= 0 && last.length() < 3; i--) last.put(top.get(i));
        return d.put("content", n.optString("content")).put("last_comment", last);
    }

    /** Other news sharing a category or a tag, newest first. */
    private static Answer related(Store s, Req r, JSONObject n, JSONObject me) throws JSONException {
        JSONArray out = new JSONArray();
        List<JSONObject> rows = newest(s.news);
        rows.removeIf(o -> o == n || (categoryIds(o).stream().noneMatch(categoryIds(n)::contains) && !sharesTag(o, n)));
        for (JSONObject o : StubServer.page(rows, r)) out.put(item(s, o, me));
        return Answer.ok("recommendations", out);
    }

    private static boolean sharesTag(JSONObject a, JSONObject b) {
        JSONArray t = a.optJSONArray("tags");
        for (int i = 0; t != null && i < t.length(); i++) if (Store.contains(b.optJSONArray("tags"), t.optInt(i))) return true;
        return false;
    }

    private static Answer likeNews(Store s, Req r, JSONObject n, JSONObject me) throws JSONException {
        List<JSONObject> mine = where(where(s.newsLikes, "news_id", n.optInt("id")), "user_id", me.optInt("id"));
        // DELETE removes every like this user has on the news. POST adds one only when none
        // exists, so repeating it still leaves a single like.
        if (r.is("DELETE")) s.newsLikes.removeAll(mine);
        else if (mine.isEmpty()) s.newsLikes.add(obj("news_id", n.optInt("id"), "user_id", me.optInt("id"), "created", StubServer.now()));
        return Answer.ok("news", detailJson(s, n, me));
    }

    /** Top-level comments of a news, oldest first, replies nested under comment_childs. */
    private static JSONArray topLevel(Store s, int newsId) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject c : where(s.comments, "news_id", newsId)) if (c.optInt("parent_id") == 0) out.put(commentJson(s, c));
        return out;
    }

    private static JSONArray comments(Store s, int newsId, Req r) throws JSONException {
        JSONArray all = topLevel(s, newsId);
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) rows.add(all.getJSONObject(i));
        return StubServer.array(StubServer.page(rows, r));
    }

    private static JSONObject commentJson(Store s, JSONObject c) throws JSONException {
        JSONObject u = Store.byId(s.users, c.optInt("user_id"));
        JSONArray likes = new JSONArray();
        for (JSONObject l : where(s.commentLikes, "comment_id", c.optInt("id"))) likes.put(obj("id", l.optInt("user_id")));
        JSONArray childs = new JSONArray();
        for (JSONObject child : where(s.comments, "parent_id", c.optInt("id"))) childs.put(commentJson(s, child));
        int parent = c.optInt("parent_id");
        return obj("id", c.optInt("id"), "news_id", c.optInt("news_id"), "parent_id", parent == 0 ? null : parent,
                "comment", c.optString("comment"),
                "user", obj("id", u.optInt("id"), "first_name", u.optString("first_name"), "last_name", u.optString("last_name"),
                        "photo_url", u.optString("photo_url")),
                "created_date", obj("date", c.optString("created"), "timezone", "UTC"),
                "like", likes, "comment_childs", childs);
    }

    /** A comment, or with parent_id a reply (which notifies the parent's author). */
    private static Answer postComment(Store s, Req r, JSONObject n, JSONObject me) throws JSONException {
        String text = r.params.getOrDefault("comment", "");
        if (text.trim().isEmpty()) return Answer.error(400, "comment is empty");
        // A parent_id that is missing, unknown or from another news gives no parent, so the text
        // is stored as a top-level comment.
        JSONObject parent = Store.byId(where(s.comments, "news_id", n.optInt("id")), r.intParam("parent_id", 0));
        JSONObject c = obj("id", Store.nextId(s.comments), "news_id", n.optInt("id"),
                "parent_id", parent == null ? 0 : parent.optInt("id"), "user_id", me.optInt("id"), "comment", text,
                "created", StubServer.now());
        s.comments.add(c);
        if (parent != null) notify(s, parent, me, c.optInt("id"), parent.optInt("id"), "2", " replied to your comment");
        return Answer.ok("comments", topLevel(s, n.optInt("id")));
    }

    /** Likes a comment, or takes the like back when the user already likes it. */
    private static Answer likeComment(Store s, int commentId, JSONObject me) throws JSONException {
        JSONObject c = Store.byId(s.comments, commentId);
        if (c == null) return Answer.error(404, "no such comment: " + commentId);
        List<JSONObject> mine = where(where(s.commentLikes, "comment_id", commentId), "user_id", me.optInt("id"));
        if (!mine.isEmpty()) {
            s.commentLikes.removeAll(mine);
        } else {
            s.commentLikes.add(obj("comment_id", commentId, "user_id", me.optInt("id"), "created", StubServer.now()));
            int parent = c.optInt("parent_id");
            notify(s, c, me, commentId, parent == 0 ? null : parent, "3", " liked your comment");
        }
        return Answer.ok("comment", commentJson(s, c));
    }

    /** Tells the author of a comment that another user acted on it. */
    private static void notify(Store s, JSONObject about, JSONObject actor, int commentId, Object parentId, String type, String what)
            throws JSONException {
        // Acting on one's own comment creates no notification.
        if (about.optInt("user_id") == actor.optInt("id")) return;
        s.notifications.add(obj("id", Store.nextId(s.notifications), "to_user_id", about.optInt("user_id"),
                "user_id", actor.optInt("id"), "comment_id", commentId, "parent_id", parentId, "news_id", about.optInt("news_id"),
                "text", actor.optString("first_name") + what, "type", type, "created", StubServer.now()));
    }
}
