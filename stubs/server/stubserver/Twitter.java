// Stands in for the api.twitter.com calls twitter4j-core makes for sharing: OAuth 1.0a request
// token, the sign-in page (which authorises the store's Twitter account at once and sends the
// browser back to the callback with an oauth_verifier), access token, and statuses/update, which
// stores the posted status. Signatures are not checked; tokens and verifiers are.
package stubserver;

import static stubserver.StubServer.obj;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import stubserver.StubServer.Answer;
import stubserver.StubServer.Req;

/**
 * Tokens live only in the store's oauthTokens map, and the oauth_consumer_key is never read, so
 * any app credentials get tokens here; the public API rejects an unknown consumer key.
 */
final class Twitter {
    private static final Pattern OAUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");

    static Answer handle(Store s, Req r) throws JSONException {
        Map<String, String> params = new HashMap<>();
        String auth = r.headers.getFirst("Authorization");
        for (Matcher m = OAUTH_PARAM.matcher(auth == null ? "" : auth); m.find(); ) {
            params.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
        }
        params.putAll(r.params);
        JSONObject token = s.oauthTokens.get(params.get("oauth_token"));
        switch (r.path) {
            case "/oauth/request_token":
                if (!r.is("POST")) return null;
                String request = Store.key(), secret = Store.key();
                s.oauthTokens.put(request, obj("kind", "request", "secret", secret, "callback", params.get("oauth_callback")));
                return form("oauth_token=" + request + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true");
            case "/oauth/authenticate":
                if (token == null || !token.optString("kind").equals("request")) return Answer.text(401, "text/html", "<html><body>Invalid request token.</body></html>");
                String verifier = Store.key();
                token.put("verifier", verifier);
                String callback = token.optString("callback");
                String back = callback + (callback.contains("?") ? "&" : "?") + "oauth_token=" + params.get("oauth_token") + "&oauth_verifier=" + verifier;
                Answer redirect = Answer.text(302, "text/html", "<html><body><a href=\"" + back + "\">Back to the app</a></body></html>");
                redirect.location = back;
                return redirect;
            case "/oauth/access_token":
                if (!r.is("POST")) return null;
                if (token == null || !token.optString("kind").equals("request") || !token.optString("verifier").equals(params.get("oauth_verifier"))) {
                    return Answer.text(401, "text/plain", "Invalid request token or verifier.");
                }
                s.oauthTokens.remove(params.get("oauth_token"));
                JSONObject account = s.twitterAccount;
                String access = account.optString("id") + "-" + Store.key(), accessSecret = Store.key();
                s.oauthTokens.put(access, obj("kind", "access", "secret", accessSecret, "user_id", account.optLong("id")));
                return form("oauth_token=" + access + "&oauth_token_secret=" + accessSecret + "&user_id=" + account.optLong("id")
                        + "&screen_name=" + account.optString("screen_name"));
            case "/1.1/statuses/update.json":
                if (!r.is("POST")) return null;
                if (token == null || !token.optString("kind").equals("access")) {
                    return Answer.json(401, new JSONObject("{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}"));
                }
                // Any text is stored: a missing status becomes empty, and a long or repeated one
                // is kept. Ids count up from one. The public API requires status, refuses texts
                // over its length limit and exact duplicates, and gives large snowflake ids.
                JSONObject tweet = obj("id", Store.nextId(s.tweets), "text", params.getOrDefault("status", ""),
                        "user_id", token.optLong("user_id"), "created_at", date(new Date()));
                s.tweets.add(tweet);
                return Answer.json(200, status(s, tweet));
            default:
                return null;
        }
    }

    private static Answer form(String body) {
        return Answer.text(200, "application/x-www-form-urlencoded", body);
    }

    private static String date(Date d) {
        return new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH).format(d);
    }

    /** A stored status in the v1.1 status shape. */
    private static JSONObject status(Store s, JSONObject tweet) throws JSONException {
        JSONObject account = s.twitterAccount;
        // The user and the status carry only these few fields. The public v1.1 objects hold many
        // more, such as entities and counts.
        JSONObject user = obj("id", account.optLong("id"), "id_str", account.optString("id"), "name", account.optString("name"),
                "screen_name", account.optString("screen_name"), "created_at", account.optString("created_at"));
        return obj("id", tweet.optLong("id"), "id_str", tweet.optString("id"), "text", tweet.optString("text"),
                "created_at", tweet.optString("created_at"), "user", user);
    }
}
