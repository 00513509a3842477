/*
 * Checks the launch path and the home screen against the stub server. The splash activity runs
 * until it finishes, and what it started decides where the app goes: the introduction on first
 * launch, the main activity later, or the comment page for a reply push. Other tests build
 * MainActivity to check the home rows and the tap-through to the detail page, the command center
 * messages shown one at a time, the introduction pager after recreation, and the no-connection
 * toast when the server is stopped. Most tests call Net.server() first and get the Store they read
 * expectations from or change. State carried between steps, such as the first-launch flag, lives
 * in shared preferences.
 */
package com.torberio.scoopnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torberio.scoopnews.configs.SaveSharedPreference;
import com.torberio.scoopnews.dialog.CommandCenterDialog;
import com.torberio.scoopnews.fragment.NewsListFragment;
import com.torberio.scoopnews.model.NewsCategoryModel;
import com.torberio.scoopnews.model.NewsModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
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

@RunWith(RobolectricTestRunner.class)
public class StartHomeTest {

    /**
     * Application context for the shared preferences and string resources checked below.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    /** Runs the launcher until it hands over; returns the activity it started. */
    private Intent launch() {
        // Index 0 is the first activity the splash started; a push launch starts more than one, as
        // launched shows.
        return launched(new Intent())[0];
    }

    /** The activities the launcher started, in the order started, opened with these extras. */
    private Intent[] launched(Intent intent) {
        SplashScreenPageActivity splash = Robolectric.buildActivity(SplashScreenPageActivity.class, intent).setup().get();
        // isFinishing turns true once the splash hands over, so it marks the end of its work.
        Net.await(splash::isFinishing);
        List<Intent> started = new ArrayList<>();
        // getNextStartedActivity takes the intents off the record newest first, so each one is put
        // at the front. For example, A then B started are taken as B, A and end up as [A, B]. The
        // loop stops at null, when none are left.
        for (Intent next; (next = shadowOf(splash).getNextStartedActivity()) != null; ) started.add(0, next);
        return started.toArray(new Intent[0]);
    }

    private static ListView homeList(MainActivity main) {
        return (ListView) main.findViewById(R.id.list_home_news);
    }

    @Test
    public void firstLaunchStoresCategoriesAndShowsIntroSkipGoesHome() throws Exception {
        Store store = Net.server();

        // With fresh preferences the launcher opens the introduction and has already stored the
        // categories. The default-category flag is set, there are four static categories, and the
        // user's selection matches the server's list in size and in its first name.
        Intent next = launch();
        assertEquals(IntroductionActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(SaveSharedPreference.getDefaultCategory(ctx));
        assertEquals(4, NewsCategoryModel.getStaticNewsCategory().length());
        JSONArray selected = NewsCategoryModel.getNewsCategoryWithType(NewsCategoryModel.kNewsCategoryTypeUserSelection);
        assertEquals(store.categories.size(), selected.length());
        assertEquals(store.categories.get(0).getString("name"), selected.getJSONObject(0).getString("categoryName"));

        IntroductionActivity intro = Robolectric.buildActivity(IntroductionActivity.class, next).setup().get();
        // Skip goes to MainActivity and clears the first-launch flag, so the next launch below
        // leaves out the introduction.
        intro.findViewById(R.id.btn_skip).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertFalse(SaveSharedPreference.getFirstLaunch(ctx));

        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void commentPushExtrasReachTheCommentPage() {
        Net.server();
        // An earlier launch runs first. The push launch is then judged by its second started
        // activity, the comment page, which must carry the news id, the from-notification flag and
        // the comment id taken from the push extras.
        launch();
        // as GCMIntentService puts them for a reply to the user's comment
        Intent push = new Intent().putExtra(GCMIntentService.NEWS_ID, "4").putExtra(GCMIntentService.NOTIFICATION_COMMENT_ID, "7")
                .putExtra(GCMIntentService.NOTIFICATION_NEWS_PARENT_ID, "3").putExtra(GCMIntentService.NOTIFICATION_TYPE, GCMIntentService.typeComment)
                .putExtra(GCMIntentService.OPEN_FROM, GCMIntentService.IS_PUSH_NOTIF).putExtra(GCMIntentService.NOTIFICATION_TITLE, "Ana replied")
                .putExtra(NewsDetailActivity.OPEN_FROM, NewsDetailActivity.OPEN_FROM_NOTIF).putExtra("newsImageType", NewsModel.NEWS_WITH_IMAGE);
        Intent[] started = launched(push);
        assertEquals(CommentPageActivity.class.getName(), started[1].getComponent().getClassName());
        assertEquals("4", started[1].getStringExtra("newsID"));
        assertTrue(started[1].getBooleanExtra(CommentPageActivity.IS_FROM_NOTIFICATION, false));
        assertEquals("7", started[1].getStringExtra(CommentPageActivity.COMMENT_ID_NOTIFICATION));
    }

    @Test
    public void homeRowsComeFromServerAndTapOpensDetail() throws Exception {
        Store store = Net.server();
        launch();
        // Clears the first-launch flag so that launch() below leads to MainActivity, whose intent
        // then builds the home.
        SaveSharedPreference.setFirstLaunch(ctx, false);

        // the server's home answer: the featured news, then the rest newest first
        List<String> expected = new ArrayList<>();
        // Featured stories keep the store's order at the head; the others are sorted after them.
        List<JSONObject> rest = new ArrayList<>();
        for (JSONObject n : store.news) {
            if (n.getBoolean("featured")) expected.add(n.getString("title"));
            else rest.add(n);
        }
        // Sorted as text in descending order, so this is newest first only where the published
        // strings order as their times do.
        rest.sort((a, b) -> b.optString("published").compareTo(a.optString("published")));
        for (JSONObject n : rest) expected.add(n.getString("title"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch()).setup().get();
        ListView list = homeList(main);
        // There is one row more than the stories: the last row is the link to Latest News, pressed
        // below at position expected.size().
        Net.await(() -> list.getAdapter().getCount() == expected.size() + 1);
        List<String> shown = new ArrayList<>();
        // Only the story rows are read as NewsModel; the extra last row is left out.
        for (int i = 0; i < expected.size(); i++) shown.add(((NewsModel) list.getAdapter().getItem(i)).getTitle());
        assertEquals(expected, shown);

        // Row 2 of the home: the detail intent must carry 2 as the opened index along with the
        // home category id, so the detail page finds the same story in its own list.
        int pos = 2;
        // getView with no view to reuse builds a fresh row, and pressing its title opens the
        // detail.
        list.getAdapter().getView(pos, null, list).findViewById(R.id.title_news_cell).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(NewsDetailActivity.OPEN_FROM_HOME, detail.getStringExtra(NewsDetailActivity.OPEN_FROM));
        assertEquals(NewsCategoryModel.kNewsCategoryHomeID, detail.getIntExtra(NewsDetailActivity.BUNDLE_CATEGORY_ID, -1));
        assertEquals(pos, detail.getIntExtra("indexNewsOppened", -1));

        NewsDetailActivity page = Robolectric.buildActivity(NewsDetailActivity.class, detail).setup().get();
        // The detail's list at the opened index holds the title expected at row 2.
        assertEquals(expected.get(pos), page.newsList.get(page.indexNewsOppened).getTitle());

        // Latest News takes its rows out of category 1000; back on the home they all show again
        list.getAdapter().getView(expected.size(), null, list).findViewById(R.id.layout_go_to_lates_news).performClick();
        // The press swaps content_frame to a NewsListFragment; the test waits for that fragment
        // and then for its first rows.
        Net.await(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof NewsListFragment);
        ListView latest = (ListView) main.findViewById(R.id.news_list_listview);
        Net.await(() -> latest.getAdapter().getCount() > 0);
        main.getSupportFragmentManager().popBackStackImmediate();
        // After the back step the home shows all its story rows again, plus the Latest News row.
        Net.await(() -> homeList(main).getAdapter().getCount() == expected.size() + 1);
    }

    @Test
    public void unseenMessageShowsSeenOneDoesNot() throws Exception {
        Store store = Net.server();
        launch();

        // The first MainActivity shows the store's first message; closing it saves that message's
        // id as the latest seen.
        Robolectric.buildActivity(MainActivity.class).setup();
        Net.await(() -> ShadowDialog.getLatestDialog() instanceof CommandCenterDialog);
        Dialog first = ShadowDialog.getLatestDialog();
        assertEquals(store.commandCenter.get(0).getString("title"),
                ((TextView) first.findViewById(R.id.textTitleCommandCenter)).getText().toString());
        first.findViewById(R.id.done_button_command_center_close).performClick();
        assertEquals(store.commandCenter.get(0).getInt("id"), SaveSharedPreference.getLatestCommandCenterID(ctx));

        // Locked because the stub server reads the store; the new messages are added after the one
        // already seen.
        synchronized (store) {
            store.commandCenter.add(new JSONObject().put("id", 2).put("code_id", "1").put("title", "Maintenance")
                    .put("text", "The service pauses tonight."));
            // a message without an action code comes next
            store.commandCenter.add(new JSONObject().put("id", 3).put("title", "Notice").put("text", "New sources soon."));
        }
        Robolectric.buildActivity(MainActivity.class).setup();
        // A new dialog that is showing, not the first one, means the unseen messages have arrived.
        Net.await(() -> ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Maintenance", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textTitleCommandCenter)).getText().toString());
        // Only two dialogs were ever shown, the first message and Maintenance; Notice waits until
        // Maintenance is closed.
        assertEquals(2, ShadowDialog.getShownDialogs().size());

        ShadowDialog.getLatestDialog().findViewById(R.id.done_button_command_center_close).performClick();
        // Closing one message shows the next, so messages come one at a time in the store's order.
        assertEquals("Notice", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textTitleCommandCenter)).getText().toString());
    }

    @Test
    public void introPagesKeepTheirImagesWhenRecreated() {
        // Moves to the third page (position 2), then recreates the activity to check the restored
        // page.
        ActivityController<IntroductionActivity> intro = Robolectric.buildActivity(IntroductionActivity.class).setup();
        ((ViewPager) intro.get().findViewById(R.id.pager)).setCurrentItem(2);
        intro.recreate();
        // FragmentPagerAdapter tags its page fragments android:switcher:<pager id>:<position>, so
        // this finds the position-2 fragment after recreation.
        Fragment page = intro.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":2");
        ImageView image = (ImageView) page.getView().findViewById(R.id.imageIntroduction);
        // Position 2 must still show icon_introduction3 after recreation, checked by the resource
        // id the drawable was made from.
        assertEquals(R.drawable.icon_introduction3, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void serverDownGives600() {
        Net.server();
        // Stopped before MainActivity is built, so every request to it fails.
        StubServer.stop();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        String noConnection = ctx.getString(R.string.util_error_no_connection);
        Net.await(() -> noConnection.equals(ShadowToast.getTextOfLatestToast()));
        // No rows at all once the no-connection toast has shown, not even the Latest News row.
        assertEquals(0, homeList(main.get()).getAdapter().getCount());
    }
}
