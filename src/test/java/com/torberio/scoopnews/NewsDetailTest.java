/*
 * Robolectric tests that open NewsDetailActivity the ways the app does: from the home list, as a
 * single news given by id, or from a link, and check the page against what the StubServer holds.
 * Each test resets the server through Net.server(), may sign a user in, builds the activity from a
 * helper intent, and then uses Net.await to let network answers reach the main looper before
 * asserting. Screen state is read back through the fragment's views, the WebView's last loaded
 * HTML, the local models and preferences, and the server Store under its lock. storeHomeNews must
 * run before openFromHome, so the pager has a home list to page through.
 */
package com.torberio.scoopnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.torberio.scoopnews.configs.SaveSharedPreference;
import com.torberio.scoopnews.dialog.CommentPopUpManager;
import com.torberio.scoopnews.fragment.NewsDetailFragment;
import com.torberio.scoopnews.model.NewsCategoryModel;
import com.torberio.scoopnews.model.NewsDetailModel;
import com.torberio.scoopnews.model.NewsFeaturedModel_2;
import com.torberio.scoopnews.model.NewsModel;
import com.torberio.scoopnews.model.NewsStatusLocalHistory;
import com.torberio.scoopnews.parser.NewsFeatureParser;
import com.torberio.scoopnews.parser.NewsParser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Store;

/** News detail, reading options, comment from detail, image and source. */
@RunWith(RobolectricTestRunner.class)
public class NewsDetailTest {

    /**
     * Application context, used to read the preferences the activity writes.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void newsFromHomeShowsServerContentRelatedNewsAndLikes() throws Exception {
        Store store = Net.server();
        int userId = 900;
        // The user signs in before the activity starts, so the read and the likes are recorded for
        // user 900.
        Net.signIn(Net.user(store, userId, "Rea", "reader@example.com", ""));
        // Fills the local home list; openFromHome pages through it, so this must come first.
        storeHomeNews();
        NewsDetailActivity detail = openFromHome(0);
        NewsDetailFragment page = detail.getCurrentNewsDetailFragment();
        LinearLayout related = (LinearLayout) page.getView().findViewById(R.id.layout_news_recommendation_detail);
        // Related news arrive from the server after the page is built, so the test waits for the
        // first row before counting.
        Net.await(() -> related.getChildCount() > 0);

        assertEquals("Leaders meet for climate summit", page.title.getText().toString());
        assertTrue(html(page).contains("Talks are expected to last three days."));
        // The detail fetched for news 1 is kept locally as a single news_detail entry.
        assertEquals(1, NewsDetailModel.getNewsDetail(1).getJSONArray("news_detail").length());
        // news 2 shares the category, news 3 a tag
        assertEquals(2, related.getChildCount());
        assertEquals("Voters head to the polls", text(related.getChildAt(0), R.id.title_news_recommendation));
        assertEquals("Central bank holds interest rates", text(related.getChildAt(1), R.id.title_news_recommendation));
        // Opening the page marks news 1 as read in the local history.
        assertEquals("1", NewsStatusLocalHistory.getNewsStatusLocalHistory(1).getJSONObject(0).getString("isReaded"));
        synchronized (store) {
            // The nested where narrows the server's reads to news 1 and user 900; exactly one such
            // read must exist.
            assertEquals(1, Store.where(Store.where(store.reads, "news_id", 1), "user_id", userId).size());
        }

        // The like and reading-option buttons live in the action bar's custom view, not in the
        // fragment.
        View bar = detail.getSupportActionBar().getCustomView();
        TextView likes = (TextView) bar.findViewById(R.id.txt_total_like_news_detail);
        assertEquals("0", likes.getText().toString());
        bar.findViewById(R.id.btn_like_news_detail).performClick();
        // The count changes only once the server answers, hence the wait; one like row for news 1
        // is then stored.
        Net.await(() -> likes.getText().toString().equals("1"));
        synchronized (store) {
            assertEquals(1, Store.where(store.newsLikes, "news_id", 1).size());
        }
        // A second click on the same button removes the like, so the count goes back to 0.
        bar.findViewById(R.id.btn_like_news_detail).performClick();
        Net.await(() -> likes.getText().toString().equals("0"));

        // a tap on a related news opens it on its own
        related.getChildAt(0).performClick();
        // getNextStartedActivity removes the intent it returns, so each started activity is
        // checked only once.
        Intent relatedNews = shadowOf(detail).getNextStartedActivity();
        assertEquals("2", relatedNews.getStringExtra("newsID"));
        assertEquals(NewsDetailActivity.OPEN_FROM_RELATED_NEWS, relatedNews.getStringExtra(NewsDetailActivity.OPEN_FROM));
        // Building and setting up the related page runs its full creation with
        // OPEN_FROM_RELATED_NEWS; an exception there fails the test.
        Robolectric.buildActivity(NewsDetailActivity.class, relatedNews).setup();

        // back on the home list's screen, swipe to its next article: news 6 is the newest after the featured one
        detail.mPager.setCurrentItem(1);
        // The pager has switched fragments, so the current fragment is fetched again after the
        // move.
        NewsDetailFragment next = detail.getCurrentNewsDetailFragment();
        // The next article's HTML comes from the server, so the test waits for its body text
        // before checking the title.
        Net.await(() -> html(next).contains("a 2-1 win"));
        assertEquals("Home side wins the derby", next.title.getText().toString());
    }

    @Test
    public void readingOptionsStoreAndApplyNightModeAndFontSize() {
        // The server is reset, but no user signs in, because reading options need no session.
        Net.server();
        NewsDetailActivity detail = openSingle("3");
        NewsDetailFragment page = detail.getCurrentNewsDetailFragment();
        // The first page load uses day mode, which is a white background in the HTML.
        Net.await(() -> html(page).contains("steady inflation"));
        assertTrue(html(page).contains("background-color:#FFFFFF"));

        detail.getSupportActionBar().getCustomView().findViewById(R.id.btn_read_option_news_detail).performClick();
        // The reading options open in a popup window, which the shadow application records as the
        // latest one.
        View options = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((Switch) options.findViewById(R.id.switchNightMode)).setChecked(true);
        // Turning night mode on stores MODE_READ_NIGHT and reloads the current page with a dark
        // background, with no wait needed.
        assertEquals(NewsDetailActivity.MODE_READ_NIGHT, SaveSharedPreference.getReadMode(ctx, "test"));
        assertTrue(html(page).contains("background-color:#111111"));

        SeekBar fontSize = (SeekBar) options.findViewById(R.id.seekBarFontSize);
        fontSize.setProgress(100);
        // setProgress does not call onStopTrackingTouch, so the test calls it as a lifted finger
        // would; the assertions below check the saved scale and the applied size.
        shadowOf(fontSize).getOnSeekBarChangeListener().onStopTrackingTouch(fontSize);
        // Progress 100 is stored under scaleFont in pref_fontsize and becomes a default font size
        // of 30 on the page's WebView.
        assertEquals(100, ctx.getSharedPreferences("pref_fontsize", Context.MODE_PRIVATE).getInt("scaleFont", 0));
        assertEquals(30, webView(page).getSettings().getDefaultFontSize());

        // both are applied to the next article opened
        NewsDetailFragment other = openSingle("4").getCurrentNewsDetailFragment();
        // The new activity reads both settings from preferences, so the second article starts dark
        // and at size 30.
        assertTrue(html(other).contains("background-color:#111111"));
        assertEquals(30, webView(other).getSettings().getDefaultFontSize());
    }

    @Test
    public void commentFromDetailIsPostedAndTheCommentPageOpens() throws Exception {
        Store store = Net.server();
        // No user is signed in yet, so the first tap on the comment button must send the reader to
        // log in.
        NewsDetailActivity detail = openSingle("2");
        View bar = detail.getSupportActionBar().getCustomView();
        bar.findViewById(R.id.btn_comment_news_detail).performClick();
        // LoginActivity is told through LOGIN_FROM that it was opened from news detail.
        Intent login = shadowOf(detail).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(LoginActivity.FROM_NEWS_DETAIL, login.getIntExtra(LoginActivity.LOGIN_FROM, 0));

        int userId = 900;
        // After the user signs in, the same button opens the comment popup instead.
        Net.signIn(Net.user(store, userId, "Rea", "reader@example.com", ""));
        bar.findViewById(R.id.btn_comment_news_detail).performClick();
        // The comment box is a popup window; its text is set and sent directly.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) popup.findViewById(R.id.editText_comment_popup)).setText("Turnout looks high");
        ((Button) popup.findViewById(R.id.btnSendComment)).performClick();
        // peekNextStartedActivity leaves the intent in place for the check below; the comment page
        // starts after the post, so this wait also waits for the server.
        Net.await(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent commentPage = shadowOf(detail).getNextStartedActivity();
        assertEquals(CommentPageActivity.class.getName(), commentPage.getComponent().getClassName());
        assertEquals("2", commentPage.getStringExtra("newsID"));
        synchronized (store) {
            // Exactly one comment on news 2 by user 900 must exist, holding the text that was
            // typed.
            assertEquals(1, Store.where(Store.where(store.comments, "news_id", 2), "user_id", userId).size());
            assertEquals("Turnout looks high", Store.where(store.comments, "news_id", 2).get(0).getString("comment"));
        }

        // the popup manager's comment box posts the same way
        new CommentPopUpManager().CommentHandle(detail.getCurrentNewsDetailFragment().getView(), detail, 2, "Voters head to the polls", "");
        // CommentHandle shows a new popup, so the latest popup is fetched again rather than the
        // first one reused.
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) popup.findViewById(R.id.editText_comment_popup)).setText("Queues were short");
        popup.findViewById(R.id.btnSendComment).performClick();
        Net.await(() -> shadowOf(detail).peekNextStartedActivity() != null);
        // The second post also opens the comment page for news 2.
        assertEquals("2", shadowOf(detail).getNextStartedActivity().getStringExtra("newsID"));
        synchronized (store) {
            // The second comment is read at index 1, after the first one.
            assertEquals("Queues were short", Store.where(store.comments, "news_id", 2).get(1).getString("comment"));
        }
    }

    @Test
    public void imageAndOriginalSourceAndNewsLinkInside() throws Exception {
        Net.server();
        NewsDetailActivity detail = openSingle("1");
        NewsDetailFragment page = detail.getCurrentNewsDetailFragment();
        View image = page.getView().findViewById(R.id.image_news_detail);
        // Waits until the detail shows its image before tapping it.
        Net.await(() -> image.getVisibility() == View.VISIBLE);

        image.performClick();
        // Tapping the image shows it in a popup that holds imageViewNewsDetail.
        View shown = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertNotNull(shown.findViewById(R.id.imageViewNewsDetail));

        // The original-source line opens WebViewOriginalSourceActivity, with the article's source
        // address under URL_NAME.
        page.getView().findViewById(R.id.txt_original_source).performClick();
        Intent source = shadowOf(detail).getNextStartedActivity();
        assertEquals(WebViewOriginalSourceActivity.class.getName(), source.getComponent().getClassName());
        assertEquals("http://news.example/articles/climate-summit.html", source.getStringExtra(WebViewOriginalSourceActivity.URL_NAME));

        // That activity is built from the same intent, and its WebView must have loaded the source
        // address.
        WebViewOriginalSourceActivity web = Robolectric.buildActivity(WebViewOriginalSourceActivity.class, source).setup().get();
        WebView webView = (WebView) web.findViewById(R.id.my_web_view_source);
        assertEquals("http://news.example/articles/climate-summit.html", shadowOf(webView).getLastLoadedUrl());
        // Calling the client's shouldOverrideUrlLoading directly acts like a tap on a news link
        // inside the page; a link ending in /s/4 starts a news detail for id 4.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://news.example/s/4");
        Intent linked = shadowOf(web).getNextStartedActivity();
        assertEquals("4", linked.getStringExtra("newsID"));

        // The linked news opens in its own NewsDetailActivity, and its title arrives from the
        // server.
        NewsDetailFragment linkedPage = Robolectric.buildActivity(NewsDetailActivity.class, linked).setup().get()
                .getCurrentNewsDetailFragment();
        Net.await(() -> linkedPage.title.getText().toString().equals("New phone brings a larger screen"));
    }

    /** The server's home news stored as HomeNewsListFragment stores them (category 1000, featured). */
    static void storeHomeNews() throws Exception {
        // Requests the home feed for categories 1 to 5 from offset 0 and parses the body; the
        // featured news and the list sit under separate keys.
        JSONObject response = new JSONObject(Net.get("https://news-api.example/api/v3/news?lang=en&limit=20&category_id=1,2,3,4,5&type=home&offset=0"));
        // The featured news is stored through NewsFeaturedModel_2, apart from the list.
        NewsFeaturedModel_2.insertNews(new NewsFeatureParser().parsedJsonObjectCategory(response.getJSONObject("newsfeatured")));
        // List rows are numbered from position 0 and filed under the home category id, which is
        // the id openFromHome asks for.
        NewsModel.insertNews(NewsParser.parsedArrayFromArray(response.getJSONArray("news"), 0), NewsCategoryModel.kNewsCategoryHomeID);
    }

    /** NewsDetailActivity as a tap on row index of the home list opens it. */
    static NewsDetailActivity openFromHome(int index) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class);
        // OPEN_FROM_HOME, the home category id and the row index together make the activity page
        // through the stored home list, starting at that row.
        intent.putExtra(NewsDetailActivity.OPEN_FROM, NewsDetailActivity.OPEN_FROM_HOME);
        intent.putExtra(NewsDetailActivity.BUNDLE_CATEGORY_ID, NewsCategoryModel.kNewsCategoryHomeID);
        intent.putExtra("indexNewsOppened", index);
        return Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
    }

    /** NewsDetailActivity with one news given by id, as the read history opens it. */
    static NewsDetailActivity openSingle(String newsID) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class);
        // Only newsID carries data. Title, content, source and date are empty, and the image type
        // is NEWS_WITHOUT_IMAGE; these are the extras ProfileTest.assertOpensNews expects from the
        // profile lists, and the tests then wait for the server's title and body.
        intent.putExtra("newsID", newsID);
        intent.putExtra("title", "");
        intent.putExtra("shortContent", "");
        intent.putExtra("sourceName", "");
        intent.putExtra("published_date", "");
        intent.putExtra("newsImageType", NewsModel.NEWS_WITHOUT_IMAGE);
        intent.putExtra(NewsDetailActivity.OPEN_FROM, NewsDetailActivity.OPEN_FROM_PROFILE);
        return Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
    }

    static WebView webView(NewsDetailFragment page) {
        // The article body is shown in this WebView.
        return (WebView) page.getView().findViewById(R.id.webview_news_detail);
    }

    static String html(NewsDetailFragment page) {
        // Returns the HTML last passed to loadDataWithBaseURL, so reading modes and body text can
        // be checked as strings.
        return shadowOf(webView(page)).getLastLoadDataWithBaseURL().data;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
