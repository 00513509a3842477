/*
 * Drives CommentPageActivity under Robolectric against the local server returned by Net.server().
 * Users are seeded into the Store, and comments and likes arrive as real form POSTs. The page is
 * launched with a news id and title extra, and each step waits with Net.await until the list has
 * the expected rows and the loading view is hidden. The tests cover the list, the login redirect
 * when signed out, a single post per tap, replies, likes, notifications, the result code on back,
 * empty input, and opening from a notification at the liked comment.
 */
package com.torberio.scoopnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torberio.scoopnews.fragment.NewsDetailFragment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class CommentPageTest {

    /**
     * Server state for the current test; reads of its lists here are done inside synchronized
     * (store).
     */
    private Store store;

    @Before
    public void setUp() {
        store = Net.server();
    }

    /** A form POST to the server stand-in as the user of the session. */
    private static void post(String url, String session, String form) throws Exception {
        // The Authorization header carries the session string; reading the input stream makes the
        // request complete, and HttpURLConnection throws there on an error status, which fails the
        // test.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("Authorization", session);
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        c.getInputStream().close();
    }

    private static void comment(JSONObject who, int newsId, String text) throws Exception {
        // The form text is not URL-encoded, so callers pass plain words; the session is "session-"
        // plus the user's id, which the server must accept as that user.
        post("https://news-api.example/api/v3/news/" + newsId + "/comments", "session-" + who.getInt("id"),
                "comment=" + text + "&device_platform=2");
    }

    private static CommentPageActivity open(String newsId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentPageActivity.class);
        intent.putExtra("newsID", newsId);
        intent.putExtra("title", "Leaders meet for climate summit");
        // setup() takes the activity through create, start and resume, so its comment load is
        // already started when this returns.
        return Robolectric.buildActivity(CommentPageActivity.class, intent).setup().get();
    }

    private static ListAdapter rows(CommentPageActivity page) {
        return ((ListView) page.findViewById(R.id.listCommentPageActivity)).getAdapter();
    }

    private static View row(CommentPageActivity page, int i) {
        ListView list = (ListView) page.findViewById(R.id.listCommentPageActivity);
        // Builds a fresh row view from the adapter instead of reading on-screen children, so rows
        // need not be laid out first.
        return list.getAdapter().getView(i, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void send(CommentPageActivity page, String text) {
        ((EditText) page.findViewById(R.id.commentText)).setText(text);
        page.findViewById(R.id.btnSendComment).performClick();
    }

    private static void awaitRows(CommentPageActivity page, int n) {
        // The count alone could match while a request is still running; also requiring the loading
        // view to be GONE means the last request has finished.
        Net.await(() -> rows(page) != null && rows(page).getCount() == n
                && page.findViewById(R.id.loading_view).getVisibility() == View.GONE);
    }

    @Test
    public void listPostReplyAndLike() throws Exception {
        JSONObject budi = Net.user(store, 1, "Budi", "budi@example.com", "secret");
        comment(budi, 1, "First!");

        CommentPageActivity page = open("1");
        awaitRows(page, 1);
        assertEquals("Budi ", text(row(page, 0), R.id.comment_user_name));
        assertEquals("First!", text(row(page, 0), R.id.comment_text));

        // signed out, sending opens the login first
        send(page, "Good summit");
        // The login screen must be the next started activity, so sending while signed out posted
        // nothing and only redirected.
        Intent login = shadowOf(page).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(LoginActivity.FROM_COMMENT_PAGE, login.getIntExtra(LoginActivity.LOGIN_FROM, 0));

        Net.signIn(Net.user(store, 2, "Ana", "ana@example.com", "secret"));
        send(page, "Good summit");
        // a second tap while the post is on its way sends nothing
        send(page, "Good summit");
        // Two rows, not three, shows that the second tap added no comment.
        awaitRows(page, 2);
        assertEquals("Good summit", text(row(page, 1), R.id.comment_text));
        assertEquals("", ((EditText) page.findViewById(R.id.commentText)).getText().toString());

        // Tapping reply on row 0 turns the next send into a reply; it appears right under its
        // parent at index 1 and has no reply button of its own.
        row(page, 0).findViewById(R.id.replyCommentButton).performClick();
        send(page, "Agreed");
        awaitRows(page, 3);
        View reply = row(page, 1);
        assertEquals("Agreed", text(reply, R.id.comment_text));
        assertNull(reply.findViewById(R.id.replyCommentButton));

        row(page, 0).findViewById(R.id.likeCommentButton).performClick();
        // The like count on the liked row must become "1" once the server answers.
        Net.await(() -> text(row(page, 0), R.id.total_like_comment).equals("1"));

        synchronized (store) {
            // The first commenter (user 1) must have exactly two notifications from the actions
            // above.
            assertEquals(2, Store.where(store.notifications, "to_user_id", 1).size());
        }

        page.onBackPressed();
        // Going back must hand the detail screen the comment result code.
        assertEquals(NewsDetailFragment.ACTIVITY_RESULT_CODE_COMMENT, shadowOf(page).getResultCode());
    }

    @Test
    public void emptyCommentIsNotSent() throws Exception {
        Net.signIn(Net.user(store, 1, "Ana", "ana@example.com", "secret"));
        CommentPageActivity page = open("2");
        Net.await(() -> page.findViewById(R.id.loading_view).getVisibility() == View.GONE);

        send(page, "");
        // A request would show the loading view at once (onPreExecute runs on the click).
        assertEquals(View.GONE, page.findViewById(R.id.loading_view).getVisibility());
    }

    @Test
    public void notificationOpensThePageAtItsComment() throws Exception {
        JSONObject ana = Net.user(store, 1, "Ana", "ana@example.com", "secret");
        // Eight comments by one user; the like on comment 7 by another user creates the one
        // notification checked below.
        for (int i = 1; i <= 8; i++) {
            comment(ana, 1, "Comment " + i);
        }
        Net.user(store, 2, "Budi", "budi@example.com", "secret");
        post("https://news-api.example/api/v3/comments/7/like", "session-2", "news_id=1");
        Net.signIn(ana);

        ProfileUserHistoryActivity profile = Robolectric.setupActivity(ProfileUserHistoryActivity.class);
        ListView notifications = (ListView) profile.findViewById(R.id.list_notifications);
        Net.await(() -> notifications.getAdapter().getCount() == 1);
        // Tapping the notification starts the comment page, and that intent is reused to launch
        // it.
        notifications.getAdapter().getView(0, null, notifications).findViewById(R.id.layout_notification_fragment_item).performClick();
        Intent intent = shadowOf(profile).getNextStartedActivity();

        CommentPageActivity page = Robolectric.buildActivity(CommentPageActivity.class, intent).setup().get();
        awaitRows(page, 8);
        ListView list = (ListView) page.findViewById(R.id.listCommentPageActivity);
        // Position 6 is the zero-based row of comment 7 among eight, so the page must
        // smooth-scroll to the liked comment.
        assertEquals(6, shadowOf(list).getSmoothScrolledPosition());
    }
}
