/*
 * Robolectric tests for the user's profile screen, its three list tabs, the edit-profile screen
 * and the password change, all run against the StubServer. Before each test the store is reset,
 * users 7 and 8 are added, and user 7 is signed in on the app. Tests then seed notifications,
 * likes, reads or comments into the store under its lock, build the activities, and wait with
 * Net.await for server answers. Paging is checked by stopping and restarting the server between
 * scrolls, and one test holds the store lock so that answers arrive only after the profile is
 * destroyed. MediaScanner answers the media scan that the camera intent triggers.
 */
package com.torberio.scoopnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torberio.scoopnews.configs.SaveSharedPreference;
import com.torberio.scoopnews.model.NewsModel;
import com.torberio.scoopnews.model.UserDataModel_2;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;
import stubserver.StubServer;

/** Profile tabs, edit profile and change password. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Application context, used for preferences and string resources.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Reassigned after a server restart, so later checks use the store Net.server() returns at
     * that point.
     */
    private Store store;
    /**
     * The server's own user object for id 7; server-side edits show up in it and are read under
     * the store lock.
     */
    private JSONObject me;

    /** A signed-in user "Ana" (server id 7) and a second user "Budi" (id 8). */
    @Before
    public void signIn() throws Exception {
        store = Net.server();
        // old-secret is the password the change-password test sends as the current one.
        me = Net.user(store, 7, "Ana", "ana@example.com", "old-secret");
        Net.user(store, 8, "Budi", "budi@example.com", "x");
        // Only user 7 is signed in on the app; user 8 exists to write replies and notifications.
        Net.signIn(me);
    }

    @Test
    public void tabsShowWhatTheServerHoldsAndTapsOpenTheirScreens() throws Exception {
        // User 8's comment replies to comment 1 through parent_id, and the notification to user 7
        // points at that reply through comment_id 2.
        synchronized (store) {
            store.reads.add(new JSONObject().put("news_id", 1).put("user_id", 7).put("created", "2015-03-02 10:00:00"));
            store.newsLikes.add(new JSONObject().put("news_id", 4).put("user_id", 7).put("created", "2015-03-02 11:00:00"));
            store.comments.add(new JSONObject().put("id", 1).put("news_id", 2).put("parent_id", 0).put("user_id", 7)
                    .put("comment", "Long queues here").put("created", "2015-03-02 12:00:00"));
            store.comments.add(new JSONObject().put("id", 2).put("news_id", 2).put("parent_id", 1).put("user_id", 8)
                    .put("comment", "Same here").put("created", "2015-03-02 12:05:00"));
            store.notifications.add(new JSONObject().put("id", 1).put("to_user_id", 7).put("user_id", 8).put("comment_id", 2)
                    .put("parent_id", 1).put("news_id", 2).put("text", "Budi replied to your comment").put("type", "2")
                    .put("created", "2015-03-02 12:05:00"));
        }
        // The activity fetches all three tabs from the server when it starts.
        ProfileUserHistoryActivity profile = Robolectric.setupActivity(ProfileUserHistoryActivity.class);

        // row waits until the notifications tab holds exactly one laid-out row.
        View reply = row(profile, R.id.list_notifications, 1, 0);
        assertEquals("Budi replied to your comment", text(reply, R.id.txt_notifications));
        reply.findViewById(R.id.layout_notification_fragment_item).performClick();
        // The notification opens CommentPageActivity for its news, with the reply's comment id
        // under COMMENT_ID_NOTIFICATION.
        Intent comments = shadowOf(profile).getNextStartedActivity();
        assertEquals(CommentPageActivity.class.getName(), comments.getComponent().getClassName());
        // String.valueOf lets the check pass whatever type the newsID extra was stored with.
        assertEquals("2", String.valueOf(comments.getExtras().get("newsID")));
        assertEquals("2", comments.getStringExtra(CommentPageActivity.COMMENT_ID_NOTIFICATION));

        // Newest first: Ana's comment on news 2, then her like of news 4.
        assertEquals("Voters head to the polls", text(row(profile, R.id.list_user_activity, 2, 0), R.id.txt_news));
        // The like row shows the like icon and hides the comment icon, which is how a like is told
        // apart from a comment.
        View like = row(profile, R.id.list_user_activity, 2, 1);
        assertEquals("New phone brings a larger screen", text(like, R.id.txt_news));
        assertEquals(View.VISIBLE, like.findViewById(R.id.img_like).getVisibility());
        assertEquals(View.GONE, like.findViewById(R.id.img_comment).getVisibility());
        like.findViewById(R.id.layout_activity_fragment_item).performClick();
        // Tapping an activity row opens the liked news with the profile's extras.
        assertOpensNews(profile, "4");

        ((ViewPager) profile.findViewById(R.id.pager)).setCurrentItem(2);
        // After the move to the third tab, the history list holds the single read of news 1.
        View read = row(profile, R.id.list_user_history, 1, 0);
        assertEquals("Leaders meet for climate summit", text(read, R.id.txt_news));
        read.findViewById(R.id.layout_history_fragment_item).performClick();
        assertOpensNews(profile, "1");
    }

    /** 25 notifications, liked news and reads of Ana: a page of 20 and 5 more each. */
    private static void seedPages(Store store) throws Exception {
        // Seeding happens under the lock, so no request is answered from a half-filled store.
        synchronized (store) {
            for (int i = 1; i <= 25; i++) {
                // Minute i gives each entry a distinct, rising time, so the order is fixed:
                // entries 1 to 25 run from oldest to newest.
                String at = String.format("2015-03-02 10:%02d:00", i);
                store.notifications.add(new JSONObject().put("id", i).put("to_user_id", 7).put("user_id", 8).put("comment_id", i)
                        .put("parent_id", 0).put("news_id", 2).put("text", "Budi, replied to your comment, thanks")
                        .put("type", "2").put("created", at));
                // Likes and reads point at news ids 101 to 125.
                store.newsLikes.add(new JSONObject().put("news_id", 100 + i).put("user_id", 7).put("created", at));
                store.reads.add(new JSONObject().put("news_id", 100 + i).put("user_id", 7).put("created", at));
            }
        }
    }

    /** Scrolls down in small steps, as a finger does, until the last row shows. */
    private static void scrollToEnd(ListView list) {
        // The loop takes at most 500 steps of 20 pixels, so it ends even if the list stops moving;
        // it stops as soon as the last row is visible.
        for (int i = 0; i < 500 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            list.scrollListBy(20);
        }
    }

    @Test
    public void aPageThatFailsIsAskedAgainOnTheNextScroll() throws Exception {
        seedPages(store);
        ProfileUserHistoryActivity profile = Robolectric.setupActivity(ProfileUserHistoryActivity.class);
        ((ViewPager) profile.findViewById(R.id.pager)).setCurrentItem(1);
        // Showing the middle tab keeps both neighbours built under ViewPager's default offscreen
        // limit of one, so all three lists exist and can be found.
        int[] tabs = {R.id.list_notifications, R.id.list_user_activity, R.id.list_user_history};
        for (int id : tabs) {
            ListView list = (ListView) profile.findViewById(id);
            // Each tab's first page holds 20 of the 25 entries.
            Net.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 20);
        }
        ListView notifications = (ListView) profile.findViewById(R.id.list_notifications);
        // getView builds row 0 straight from the adapter, which checks the text shows as the
        // server sent it.
        assertEquals("Budi, replied to your comment, thanks",
                text(notifications.getAdapter().getView(0, null, notifications), R.id.txt_notifications));

        // With the server down, reaching the end of each list asks for the next page, and that
        // request fails.
        StubServer.stop();
        for (int id : tabs) {
            // The toast count taken before scrolling lets the wait see one new toast per tab,
            // showing that the failure reached the screen.
            int toasts = ShadowToast.shownToastCount();
            scrollToEnd((ListView) profile.findViewById(id));
            Net.await(() -> ShadowToast.shownToastCount() > toasts);
        }

        // The restarted server hands back a store reset to the seed, so user 7 and the pages are
        // added again; the app still holds session-7 from sign-in.
        store = Net.server();
        Net.user(store, 7, "Ana", "ana@example.com", "old-secret");
        seedPages(store);
        for (int id : tabs) {
            ListView list = (ListView) profile.findViewById(id);
            // Scrolling up a full height and back down reaches the end anew, so the page that
            // failed is asked for again and the list grows to 25.
            list.scrollListBy(-list.getHeight());
            scrollToEnd(list);
            Net.await(() -> list.getAdapter().getCount() == 25);
        }
    }

    @Test
    public void aRequestFailingAfterTheProfileIsLeftShowsNothing() {
        View footer;
        // The server holds its answers until the profile is gone; the session has ended meanwhile.
        synchronized (store) {
            // While the test holds the store lock, the profile is built, left and destroyed and
            // the sessions are cleared, so every request it made is answered only after it is gone
            // and without a valid session.
            ActivityController<ProfileUserHistoryActivity> profile = Robolectric.buildActivity(ProfileUserHistoryActivity.class).setup();
            footer = profile.get().findViewById(R.id.loadMore_loadingContent);
            profile.pause().stop().destroy();
            store.sessions.clear();
        }
        // The wait runs after the lock is released; the loading footer must end INVISIBLE once the
        // late failures arrive.
        Net.await(() -> footer.getVisibility() == View.INVISIBLE);
    }

    @Test
    public void newNameAndPictureReachTheServerAndTheUserRow() throws Exception {
        // Registers MediaScanner under the media store's authority before any camera intent
        // starts.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        // The profile is built first and kept, so it can be resumed after the edit.
        ActivityController<ProfileUserHistoryActivity> profile = Robolectric.buildActivity(ProfileUserHistoryActivity.class).setup();
        UserEditProfileActivity edit = Robolectric.setupActivity(UserEditProfileActivity.class);
        ((EditText) edit.findViewById(R.id.edittext_name)).setText("Ana Maria");

        edit.findViewById(R.id.img_user).performClick();
        // The photo dialog's take-photo option starts the camera for a result.
        ShadowDialog.getLatestDialog().findViewById(R.id.takephoto_linear_layout).performClick();
        Intent camera = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The app gives the camera an output file under EXTRA_OUTPUT; the test writes a 40 by 30
        // red JPEG at that path, as a camera would.
        Uri photoFile = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap taken = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        taken.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photoFile.getPath())) {
            taken.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result data is null because the photo is in the output file, not in the intent.
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
        // Waits for the new picture to show in the edit screen's image view.
        awaitPicture((ImageView) edit.findViewById(R.id.img_user));

        edit.findViewById(R.id.btn_save).performClick();
        // The screen finishes only after a successful save, so this waits for the server's
        // answers.
        Net.await(edit::isFinishing);

        String photoUrl;
        // Under the lock, the server's user 7 now has the new name and a photo_url, and exactly
        // one photo was uploaded.
        synchronized (store) {
            assertEquals("Ana Maria", me.getString("first_name"));
            photoUrl = me.getString("photo_url");
            assertEquals(1, store.photos.size());
        }
        // The local user row takes the same name and the same photo address the server holds.
        JSONObject row = UserDataModel_2.getUserDetail().getJSONObject(0);
        assertEquals("Ana Maria", row.getString("first_name"));
        assertEquals(photoUrl, row.getString("photo_url"));

        // back on the profile, the new photo shows
        awaitPicture((ImageView) profile.pause().resume().get().findViewById(R.id.img_user));
    }

    /** Waits until Picasso has put a loaded picture in the view; it hands them to the main thread in batches, 200 ms apart. */
    private static void awaitPicture(ImageView view) {
        // Each pass moves the main looper's clock on by 100 ms so delayed batch deliveries come
        // due; a plain idle runs only tasks that are already due.
        Net.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The drawable is matched by its simple class name, PicassoDrawable.
            return view.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
        });
    }

    @Test
    public void aFailedSaveKeepsTheScreenOpenAndSaysSo() throws Exception {
        // This key is none of the registered sessions, so the server refuses the save.
        SaveSharedPreference.setSessionKey(ctx, "session-expired");
        UserEditProfileActivity edit = Robolectric.setupActivity(UserEditProfileActivity.class);
        ((EditText) edit.findViewById(R.id.edittext_name)).setText("Ana Maria");
        edit.findViewById(R.id.btn_save).performClick();
        // Waits for the first toast, which must be the generic unknown-error text.
        Net.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(ctx.getString(R.string.util_error_unknown), ShadowToast.getTextOfLatestToast());
        // The screen stays open, and the local row keeps the name set at sign-in.
        assertFalse(edit.isFinishing());
        assertEquals("Ana", UserDataModel_2.getUserDetail().getJSONObject(0).getString("first_name"));
    }

    @Test
    public void wrongCurrentPasswordIsRefusedAndTheNewOneLogsIn() throws Exception {
        UserEditProfileActivity edit = Robolectric.setupActivity(UserEditProfileActivity.class);
        // The change-password button opens a dialog; its single error line serves both local and
        // server errors.
        edit.findViewById(R.id.btn_change_password).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView error = (TextView) dialog.findViewById(R.id.txt_error_message);

        // New-secret and new-secret differ in case, so the repeat check fails and the error is
        // already showing when the click returns.
        fill(dialog, "old-secret", "New-secret", "new-secret");
        assertEquals(ctx.getString(R.string.password_is_not_matched), error.getText().toString());
        assertEquals(View.VISIBLE, error.getVisibility());

        // A wrong current password with matching new ones is refused by the server, and the dialog
        // stays open.
        fill(dialog, "wrong", "new-secret");
        Net.await(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(ctx.getString(R.string.invalid_current_password), error.getText().toString());
        assertTrue(dialog.isShowing());

        // With the right current password, the dialog closes once the server has stored the new
        // one.
        fill(dialog, "old-secret", "new-secret");
        Net.await(() -> !dialog.isShowing());
        synchronized (store) {
            assertEquals("new-secret", me.getString("password"));
        }

        // Clearing the login flag lets LoginActivity sign in again from the home entry point.
        SaveSharedPreference.setIsLogin(ctx, false);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(ctx, LoginActivity.class).putExtra(LoginActivity.LOGIN_FROM, LoginActivity.FROM_HOME)).setup().get();
        ((EditText) login.findViewById(R.id.edittext_email)).setText("ana@example.com");
        ((EditText) login.findViewById(R.id.edittext_password)).setText("new-secret");
        login.findViewById(R.id.btn_login).performClick();
        Net.await(() -> SaveSharedPreference.getIsLogin(ctx));
        // Login with the new password succeeds, and the session key it stores differs from
        // session-7, which was registered at setup.
        assertFalse(SaveSharedPreference.getSessionKey(ctx).equals("session-7"));
    }

    /** Row index of a tab's list once the server's page has filled it with count rows. */
    private static View row(Activity activity, int listId, int count, int index) {
        ListView list = (ListView) activity.findViewById(listId);
        // Both the adapter count and the child count must reach count, so the rows are laid out
        // and getChildAt returns a row rather than null.
        Net.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == count && list.getChildCount() == count);
        return list.getChildAt(index);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void assertOpensNews(Activity activity, String newsId) {
        // Checks the intent the profile lists send: the news id, OPEN_FROM_PROFILE and
        // NEWS_WITHOUT_IMAGE, the same extras NewsDetailTest.openSingle builds.
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(newsId, detail.getStringExtra("newsID"));
        assertEquals(NewsDetailActivity.OPEN_FROM_PROFILE, detail.getStringExtra(NewsDetailActivity.OPEN_FROM));
        assertEquals(NewsModel.NEWS_WITHOUT_IMAGE, detail.getIntExtra("newsImageType", -1));
    }

    private static void fill(Dialog dialog, String current, String password) {
        // The repeat equals the new password, so only the current password can be wrong.
        fill(dialog, current, password, password);
    }

    private static void fill(Dialog dialog, String current, String password, String repeat) {
        ((EditText) dialog.findViewById(R.id.edittext_current_password)).setText(current);
        ((EditText) dialog.findViewById(R.id.edittext_password)).setText(password);
        ((EditText) dialog.findViewById(R.id.edittext_repassword)).setText(repeat);
        // All three fields are set before the save click.
        dialog.findViewById(R.id.btn_save).performClick();
    }

    /**
     * The platform's media provider, which is absent here: starting the camera with a file:// output
     * (target SDK below 30) asks it to scan the file; this one answers with the file's own URI.
     */
    public static class MediaScanner extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Returns true so the provider counts as created.
            return true;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            // Whatever method is called, arg is taken as a file path and returned as a file URI
            // under EXTRA_STREAM.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The other operations do nothing: queries and lookups return null, and changes report
            // 0 rows.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
