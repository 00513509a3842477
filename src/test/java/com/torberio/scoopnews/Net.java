/*
 * Gives the Robolectric tests one shared way to reach the StubServer and to wait for its answers.
 * server() starts the server and resets its Store to the seed. user() adds a user and a session to
 * that Store, and signIn() copies the same user into the app's local row and preferences, so the
 * app's later requests carry a session the server knows. Every Store access here happens inside
 * synchronized(store), the lock the server's answers also wait on. await() drives the main looper
 * so that callbacks posted from network threads run on the test thread.
 */
package com.torberio.scoopnews;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.torberio.scoopnews.configs.SaveSharedPreference;
import com.torberio.scoopnews.model.UserDataModel_2;
import com.torberio.scoopnews.parser.UserDataParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import stubserver.Store;
import stubserver.StubServer;

/** Test helper: the server stand-in, started once, its users, and waits for answers that reach the main looper. */
public final class Net {

    private Net() {
    }

    /** Starts the server stand-in (once) and returns its store, reset to the seed. */
    public static Store server() {
        Store store = StubServer.start().store;
        // The reset runs under the store's lock, as every other read or write of the store in
        // these tests does.
        synchronized (store) {
            store.reset();
        }
        return store;
    }

    /** The body of a GET on the server stand-in. */
    public static String get(String url) throws IOException {
        // Reads the whole body before the stream closes and decodes it as UTF-8; a failed
        // connection reaches the caller as IOException.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Adds a server user with every field the app reads, and the session key "session-" + id. */
    public static JSONObject user(Store store, int id, String firstName, String email, String password) throws JSONException {
        // Every key the app reads is present, most as empty strings, and the username is the first
        // name in lower case. The object returned is the one added to the store, so tests can
        // later read server-side edits through it while holding the lock.
        JSONObject user = new JSONObject().put("id", id).put("username", firstName.toLowerCase()).put("first_name", firstName)
                .put("last_name", "").put("gender", "").put("city", "").put("facebook_user_id", "").put("photo_url", "")
                .put("birthdate", "").put("email", email).put("password", password);
        synchronized (store) {
            store.users.add(user);
            store.sessions.put("session-" + id, id);
        }
        return user;
    }

    /** Signs a server user in on the app as LoginActivity stores it: the user row, the session key, the login flag. */
    public static void signIn(JSONObject user) throws JSONException {
        Context ctx = RuntimeEnvironment.getApplication();
        // The user is wrapped under a "user" key because that is the shape parsedJsonObject is
        // given here.
        UserDataModel_2 row = new UserDataParser().parsedJsonObject(new JSONObject().put("user", user).toString());
        // Clearing first leaves exactly one local user row, the one for this user.
        row.deleteAll();
        row.insertUserData(row);
        // This matches the key user() registered for the same id, for example id 7 gives
        // "session-7".
        SaveSharedPreference.setSessionKey(ctx, "session-" + user.getInt("id"));
        SaveSharedPreference.setIsLogin(ctx, true);
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void await(BooleanSupplier condition) {
        // The deadline is fixed once, ten seconds ahead, and the condition is still tested after
        // every idle.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs everything queued on the main looper, so results posted from background threads
            // are delivered before the check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                // A short pause lets network threads make progress between idles instead of
                // spinning.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
