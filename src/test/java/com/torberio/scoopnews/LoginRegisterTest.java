/*
 * Runs the login and register screens under Robolectric against the local server from
 * Net.server(). Each test checks what the server holds, read from the Store under its lock, and
 * what the app stores locally: the session key, login flags and the user row. A sign-in counts as
 * done once the screen is finishing and a device has been registered; errors are read from the
 * visible error text. Email, Facebook and Google+ paths are covered, along with form checks whose
 * message is asserted right after the click and returns from a cancelled external sign-in.
 */
package com.torberio.scoopnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.Session;
import com.torberio.scoopnews.configs.SaveSharedPreference;
import com.torberio.scoopnews.model.UserDataModel_2;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Store;

/** Login and register against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginRegisterTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private Store store;

    @Before
    public void setUp() throws Exception {
        store = Net.server();
        // no Facebook session opened yet in this process (the stand-in keeps it in a static field)
        Field active = Session.class.getDeclaredField("activeSession");
        active.setAccessible(true);
        // A null target sets the static field; without this, a session opened by an earlier test
        // in the same process would still be active.
        active.set(null, null);
    }

    private static Activity start(Class<? extends Activity> type, Intent intent) {
        // setup() runs create, start and resume, so the views are ready to be typed into and
        // clicked.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private LoginActivity login(int from) {
        return (LoginActivity) start(LoginActivity.class,
                new Intent(ctx, LoginActivity.class).putExtra(LoginActivity.LOGIN_FROM, from));
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String error(Activity a) {
        TextView error = (TextView) a.findViewById(R.id.txt_error_message);
        // Returns null while the error view is hidden, so callers can wait on error(a) != null.
        return error.getVisibility() == View.VISIBLE ? error.getText().toString() : null;
    }

    /** Waits until the screen closes after a sign-in, and for the device registration that follows it. */
    private void awaitSignedIn(Activity a) {
        Net.await(() -> {
            synchronized (store) {
                // Both conditions are needed: the screen finishes on sign-in, but the device
                // registration follows it, so waiting on finishing alone could read store.devices
                // too early.
                return a.isFinishing() && !store.devices.isEmpty();
            }
        });
    }

    /** The signed-in user as the server has it: the stored session key must be one of its sessions. */
    private JSONObject serverUserOfSession() {
        synchronized (store) {
            // Maps the locally stored session key back to a server user; this only works if the
            // app saved a session the server issued.
            return store.sessionUser(SaveSharedPreference.getSessionKey(ctx));
        }
    }

    private static JSONObject storedUser() throws Exception {
        // First row of the local user table, the one written after sign-in.
        return UserDataModel_2.getUserDetail().getJSONObject(0);
    }

    private static String startedClass(Activity a) {
        // getNextStartedActivity consumes the recorded intent, so each call sees the next start.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void emailLoginStoresSessionAndUserThenOpensProfile() throws Exception {
        Net.user(store, 7, "Ana", "ana@example.com", "secret1");
        LoginActivity a = login(LoginActivity.FROM_MENU_SIDE);
        type(a, R.id.edittext_email, "ana@example.com");
        type(a, R.id.edittext_password, "secret1");
        a.findViewById(R.id.btn_login).performClick();
        awaitSignedIn(a);

        assertEquals(7, serverUserOfSession().getInt("id"));
        assertTrue(SaveSharedPreference.getIsLogin(ctx));
        assertEquals("ana@example.com", SaveSharedPreference.getLoginEmail(ctx));
        assertEquals("Ana", storedUser().getString("first_name"));
        synchronized (store) {
            // The device registration must be tied to the signed-in user's id.
            assertEquals(7, store.devices.get(0).getInt("user_id"));
        }
        // Coming from the side menu, a successful login opens the profile screen.
        assertEquals(ProfileUserHistoryActivity.class.getName(), startedClass(a));
    }

    @Test
    public void wrongPasswordShowsTheError() throws Exception {
        Net.user(store, 7, "Ana", "ana@example.com", "secret1");
        LoginActivity a = login(LoginActivity.FROM_HOME);
        type(a, R.id.edittext_email, "ana@example.com");
        type(a, R.id.edittext_password, "wrong");
        a.findViewById(R.id.btn_login).performClick();
        Net.await(() -> error(a) != null);

        assertEquals(a.getString(R.string.invalid_email_and_password), error(a));
        assertFalse(SaveSharedPreference.getIsLogin(ctx));
        // A failed login keeps the screen open and leaves the login flag false.
        assertFalse(a.isFinishing());
    }

    @Test
    public void emptyEmailShowsItsMessage() {
        LoginActivity a = login(LoginActivity.FROM_HOME);
        type(a, R.id.edittext_email, "");
        type(a, R.id.edittext_password, "secret1");
        // No wait follows: the empty-email message must be shown by the click itself, before any
        // request.
        a.findViewById(R.id.btn_login).performClick();

        assertEquals(a.getString(R.string.please_insert_email), error(a));
    }

    @Test
    public void facebookLoginReachesTheServer() throws Exception {
        LoginActivity a = login(LoginActivity.FROM_HOME);
        // Nothing is typed; the id and email asserted below reach the server through the Facebook
        // login path alone.
        a.findViewById(R.id.btn_facebook).performClick();
        awaitSignedIn(a);

        JSONObject user = serverUserOfSession();
        assertEquals("100006218043577", user.getString("facebook_user_id"));
        assertEquals("dana.hartono@example.com", user.getString("email"));
        assertEquals("Dana", storedUser().getString("first_name"));
        assertTrue(SaveSharedPreference.getIsLogin(ctx));
    }

    @Test
    public void formRegisterFromIntroductionOpensHome() throws Exception {
        // Registering from the introduction screen must finish the introduction, clear the
        // first-launch flag and open MainActivity.
        Activity intro = start(IntroductionActivity.class, new Intent(ctx, IntroductionActivity.class));
        intro.findViewById(R.id.btn_register).performClick();
        Activity a = start(RegisterActivity.class, shadowOf(intro).getNextStartedActivity());
        type(a, R.id.edittext_username, "Budi");
        type(a, R.id.edittext_email, "budi@example.com");
        type(a, R.id.edittext_password, "pass123");
        type(a, R.id.edittext_repassword, "pass123");
        a.findViewById(R.id.btn_register).performClick();
        awaitSignedIn(a);

        JSONObject user = serverUserOfSession();
        assertEquals("budi@example.com", user.getString("email"));
        // The server keeps the password field from the registration request, so it is compared
        // directly.
        assertEquals("pass123", user.getString("password"));
        assertEquals("Budi", storedUser().getString("first_name"));
        assertFalse(SaveSharedPreference.getFirstLaunch(ctx));
        assertTrue(intro.isFinishing());
        assertEquals(MainActivity.class.getName(), startedClass(a));
    }

    @Test
    public void registerWithTakenEmailShowsTheError() throws Exception {
        Net.user(store, 7, "Ana", "ana@example.com", "secret1");
        Activity a = start(RegisterActivity.class, new Intent(ctx, RegisterActivity.class)
                .putExtra(RegisterActivity.LOGIN_FROM, RegisterActivity.FROM_LOGIN_PAGE));
        type(a, R.id.edittext_username, "Another Ana");
        type(a, R.id.edittext_email, "ana@example.com");
        type(a, R.id.edittext_password, "pass123");
        type(a, R.id.edittext_repassword, "pass123");
        a.findViewById(R.id.btn_register).performClick();
        Net.await(() -> error(a) != null);

        assertEquals(a.getString(R.string.email_is_already_registered), error(a));
        synchronized (store) {
            // Still one user, so the taken email created no second account.
            assertEquals(1, store.users.size());
        }
    }

    @Test
    public void unequalPasswordsShowTheirMessage() {
        Activity a = start(RegisterActivity.class, new Intent(ctx, RegisterActivity.class)
                .putExtra(RegisterActivity.LOGIN_FROM, RegisterActivity.FROM_LOGIN_PAGE));
        type(a, R.id.edittext_username, "Budi");
        type(a, R.id.edittext_email, "budi@example.com");
        type(a, R.id.edittext_password, "pass123");
        type(a, R.id.edittext_repassword, "pass124");
        // As with the empty email, the mismatch message is asserted with no wait after the click.
        a.findViewById(R.id.btn_register).performClick();

        assertEquals(a.getString(R.string.invalid_verify_password), error(a));
    }

    @Test
    public void googlePlusRegisterFromLoginOpensProfile() throws Exception {
        LoginActivity login = login(LoginActivity.FROM_HOME);
        // The sign-up link starts RegisterActivity, and its intent is reused so the extras it set
        // are kept.
        login.findViewById(R.id.txt_signup_underline).performClick();
        Activity a = start(RegisterActivity.class, shadowOf(login).getNextStartedActivity());
        a.findViewById(R.id.btn_google_plus).performClick();
        awaitSignedIn(a);

        JSONObject user = serverUserOfSession();
        // On this path the Google+ account id is stored in the facebook_user_id field.
        assertEquals("104857361920485736152", user.getString("facebook_user_id"));
        assertEquals("Rina Wijaya", storedUser().getString("first_name"));
        // Registering from the login screen also closes that login screen.
        assertTrue(login.isFinishing());
        assertEquals(ProfileUserHistoryActivity.class.getName(), startedClass(a));
    }

    @Test
    public void comingBackWithoutFacebookSessionDoesNotThrow() {
        // e.g. the user cancels the Google+ resolution (request code 301)
        login(LoginActivity.FROM_HOME).onActivityResult(301, Activity.RESULT_CANCELED, null);
        ((RegisterActivity) start(RegisterActivity.class, new Intent(ctx, RegisterActivity.class)
                .putExtra(RegisterActivity.LOGIN_FROM, RegisterActivity.FROM_LOGIN_PAGE)))
                .onActivityResult(301, Activity.RESULT_CANCELED, null);
        // Neither cancelled return may set the Facebook connection flag.
        assertFalse(SaveSharedPreference.getConnectWithFacebook(ctx));
    }
}
