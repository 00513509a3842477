/*
 * Drives the news detail page's share pop-up for one story against the stub server and checks each
 * target by its effect: email by the ACTION_SEND intent it starts, copy link by the clipboard, and
 * Twitter by the tweets the Store records. The Twitter path needs a fixed order. First drain the
 * earlier for-result intents and press Twitter. Then build the sign-in web view from the intent it
 * was started with, hand the callback URL to its WebViewClient, and pass the web view's result
 * back to the detail activity by hand. Only then does the tweet dialog appear. A second Twitter
 * share then checks that the saved sign-in goes straight to the tweet dialog.
 */
package com.torberio.scoopnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.torberio.scoopnews.configs.SaveSharedPreference;
import com.torberio.scoopnews.dialog.TweetStoryDialog;
import com.torberio.scoopnews.fragment.NewsDetailFragment;
import com.torberio.scoopnews.view.TwitterInternalWebview;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** Share: the share pop-up's targets from the detail bar, and Twitter. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * The application context, used for the clipboard, the default shared preferences and string
     * resources.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void emailAndCopyLinkAndTweetAfterSignIn() throws Exception {
        Store store = Net.server();
        NewsDetailActivity detail = NewsDetailTest.openSingle("1");
        NewsDetailFragment page = detail.getCurrentNewsDetailFragment();
        // Sharing starts only once the first story's page text has loaded, so the title and link
        // checked below belong to the story on screen.
        Net.await(() -> NewsDetailTest.html(page).contains("three days"));

        share(detail, R.id.relative_email);
        Intent email = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("Leaders meet for climate summit", email.getStringExtra(Intent.EXTRA_SUBJECT));
        // The subject is the title alone; the text is the title, a newline, then the link.
        assertEquals("Leaders meet for climate summit\nhttp://news.example/s/1", email.getStringExtra(Intent.EXTRA_TEXT));

        share(detail, R.id.relative_hyperlink);
        ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy link puts only the link on the clipboard, without the title.
        assertEquals("http://news.example/s/1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Twitter: the sign-in page first, then the tweet
        while (shadowOf(detail).getNextStartedActivityForResult() != null) {
            // the email intent is recorded here as well (request code -1)
        }
        // The loop above emptied the for-result queue, so the next entry taken from it is the one
        // this Twitter press started.
        share(detail, R.id.relative_twitter);
        Net.await(() -> shadowOf(detail).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult signIn = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(TwitterInternalWebview.class.getName(), signIn.intent.getComponent().getClassName());
        // Built from the recorded intent, so the web view activity gets the extras the detail page
        // gave it.
        TwitterInternalWebview webview = Robolectric.buildActivity(TwitterInternalWebview.class, signIn.intent).setup().get();
        WebView web = (WebView) webview.findViewById(R.id.twitter_internal_webview);
        // what the page does when the user allows the app: back to the callback with a verifier
        HttpURLConnection signInPage = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        // Redirects are not followed, so the Location header, which is the callback URL, can be
        // read and handed to the WebViewClient as the page would load it.
        signInPage.setInstanceFollowRedirects(false);
        String callback = signInPage.getHeaderField("Location");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, callback);
        assertTrue(webview.isFinishing());
        // Robolectric does not pass results between activities it built separately, so the web
        // view's result code and intent are given to the detail activity by hand.
        shadowOf(detail).receiveResult(signIn.intent, shadowOf(webview).getResultCode(), shadowOf(webview).getResultIntent());

        Net.await(() -> ShadowDialog.getLatestDialog() instanceof TweetStoryDialog);
        assertTrue(SaveSharedPreference.getTwitterConnect(ctx));
        Dialog tweet = ShadowDialog.getLatestDialog();
        EditText text = (EditText) tweet.findViewById(R.id.edittext_tweet_story);
        // The tweet text starts as the same title, newline and link that the email carries.
        assertEquals("Leaders meet for climate summit\nhttp://news.example/s/1", text.getText().toString());
        text.setText("Worth reading http://news.example/s/1");
        tweet.findViewById(R.id.btn_send).performClick();
        assertEquals(ctx.getString(R.string.share_twitter_successfully), ShadowToast.getTextOfLatestToast());
        // Locked on the store because the stub server adds the posted tweets to it.
        synchronized (store) {
            assertEquals(1, store.tweets.size());
            assertEquals("Worth reading http://news.example/s/1", store.tweets.get(0).getString("text"));
        }

        // signed in now: the tweet dialog at once
        share(detail, R.id.relative_twitter);
        assertTrue(ShadowDialog.getLatestDialog() instanceof TweetStoryDialog);
        // A new dialog is shown each time; the first one is not reused.
        assertTrue(ShadowDialog.getLatestDialog() != tweet);
        // The sign-in's access token is kept in the default preferences under this key.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(ctx).getString("Prefs.Twitter.AccessToken", "").startsWith("4242-"));
    }

    /** The detail bar's share button, then a target of the share pop-up. */
    private static void share(NewsDetailActivity detail, int target) {
        // The share button sits in the action bar's custom view; pressing it shows the pop-up,
        // which is then the latest dialog, and the target is pressed inside it.
        detail.getSupportActionBar().getCustomView().findViewById(R.id.btn_share_news_detail).performClick();
        ShadowDialog.getLatestDialog().findViewById(target).performClick();
    }
}
