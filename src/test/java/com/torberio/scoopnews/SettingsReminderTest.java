/*
 * Robolectric tests of the settings screen, the notification settings screen and the daily local
 * reminder. They click views in real activities, then check stored preferences, database tables
 * through the app's model classes, started intents and scheduled alarms. Tests whose screens reach
 * the network call Net.server() first. The reminder tests send the scheduled AlarmManager
 * operation by hand and look at which activity it started. Two helpers turn what the app produced
 * into values the assertions can compare: cellKind maps a rendered list cell to a number, and fire
 * maps one alarm delivery to the reminder intent or null.
 */
package com.torberio.scoopnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torberio.scoopnews.adapters.HomeNewsListAdapter;
import com.torberio.scoopnews.adapters.NewsListAdapter;
import com.torberio.scoopnews.configs.SaveSharedPreference;
import com.torberio.scoopnews.model.NewsCategoryModel;
import com.torberio.scoopnews.model.NewsDetailModel;
import com.torberio.scoopnews.model.NewsModel;
import com.torberio.scoopnews.model.UserActivityModel;
import com.torberio.scoopnews.model.UserDataModel_2;
import com.torberio.scoopnews.model.UserHistoryModel;
import com.torberio.scoopnews.model.UserNotificationModel;
import com.torberio.scoopnews.parser.NewsDetailParser;
import com.torberio.scoopnews.parser.UserActivityParser;
import com.torberio.scoopnews.parser.UserHistoryParser;
import com.torberio.scoopnews.parser.UserNotificationParser;

import java.time.Duration;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

/** Settings, and the local reminder. */
@RunWith(RobolectricTestRunner.class)
public class SettingsReminderTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void layoutAndImageSwitchesChangeTheListCells() {
        // By default the lists use side cells with images.
        SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
        assertEquals("side cells with images", 1, cellKind(settings));

        // The landscape choice is stored, and cellKind builds fresh adapters on every call, so
        // each check reflects the current stored settings.
        settings.findViewById(R.id.layout_landscape_linear_layout).performClick();
        assertEquals(SettingActivity.LAYOUT_NEWS_LIST_LANDSCAPE, SaveSharedPreference.getLayoutNewsList(app));
        assertEquals("landscape cells with images", 2, cellKind(settings));

        settings.findViewById(R.id.showimage_linear_layout).performClick();
        assertFalse(SaveSharedPreference.getShowGraphicImage(app, "test"));
        assertEquals("landscape cells without images", -2, cellKind(settings));

        // Back to the normal layout, then a click on the image icon rather than its row turns
        // images on again, so both views toggle the same setting.
        settings.findViewById(R.id.layout_normal_linear_layout).performClick();
        settings.findViewById(R.id.showimage_image).performClick();
        assertTrue(SaveSharedPreference.getShowGraphicImage(app, "test"));
        assertEquals("side cells with images", 1, cellKind(settings));
    }

    @Test
    public void clearCacheEmptiesItsTablesAndKeepsTheNewsLists() throws Exception {
        // The return value is ignored; the server is needed for the Net.get call below.
        Net.server();
        // Home news are stored first so the test can later check that clearing the cache keeps
        // them. The 6 asserted below is the count this seeding leaves.
        NewsDetailTest.storeHomeNews();
        // a news detail cached as NewsDetailFragment caches it
        NewsDetailModel detail = new NewsDetailParser().parsedDictionaryFromDictionary(Net.get("https://news-api.example/api/v3/news/1"));
        detail.insertNewsDetail(detail);
        // One row each goes into the history, activity and notification tables, parsed from JSON
        // the way server answers are.
        UserHistoryModel.insertUserHistoryRead(new UserHistoryParser().parsedArrayFromArray(new JSONArray()
                .put(new JSONObject().put("news_id", 1).put("user_id", 7).put("created_date", "2015-03-02 10:00:00").put("title", "A"))));
        new UserActivityModel().insertUserActivity(new UserActivityParser().parsedArrayFromArray(new JSONArray()
                .put(new JSONObject().put("news_id", 4).put("user_id", 7).put("created_date", "2015-03-02 11:00:00")
                        .put("title", "B").put("activity", "100"))));
        new UserNotificationModel().insertNotification(new UserNotificationParser().parsedArrayFromArray(new JSONArray()
                .put(new JSONObject().put("id", 1).put("comment_id", 2).put("parent_id", 1).put("user_id", 8).put("news_id", 2)
                        .put("created_date", "2015-03-02 12:05:00").put("text", "C").put("type", "2"))));
        assertEquals(1, UserHistoryModel.getAllUserHistoryRead().length());
        assertEquals(1, UserActivityModel.getAllUserActivity().length());
        assertEquals(1, UserNotificationModel.getAllNotification().length());
        // The news_detail array holds the cached detail rows for id 1.
        assertEquals(1, NewsDetailModel.getNewsDetail(1).getJSONArray("news_detail").length());

        SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
        settings.findViewById(R.id.clearcache_linear_layout).performClick();
        assertEquals(0, UserHistoryModel.getAllUserHistoryRead().length());
        assertEquals(0, UserActivityModel.getAllUserActivity().length());
        assertEquals(0, UserNotificationModel.getAllNotification().length());
        assertEquals(0, NewsDetailModel.getNewsDetail(1).getJSONArray("news_detail").length());
        // The home news list is untouched and still has the 6 seeded rows.
        assertEquals(6, NewsModel.getAllNewsByCategoryID(NewsCategoryModel.kNewsCategoryHomeID).length());
        // Clearing shows a progress popup. Each poll moves the main looper's clock forward by 100
        // ms until the popup is no longer showing.
        PopupWindow progress = shadowOf(app).getLatestPopupWindow();
        Net.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return !progress.isShowing();
        });
    }

    @Test
    public void notificationSettingsAndFaqOpenTheirScreens() throws Exception {
        Net.server();
        SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
        // The notification settings row opens NotificationManagerActivity.
        settings.findViewById(R.id.notification_setting_linear_layout).performClick();
        assertEquals(NotificationManagerActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        settings.findViewById(R.id.faq_linear_layout).performClick();
        Intent faq = shadowOf(settings).getNextStartedActivity();
        assertEquals(WebViewOriginalSourceActivity.class.getName(), faq.getComponent().getClassName());
        assertEquals(WebViewOriginalSourceActivity.value_faq, faq.getStringExtra(WebViewOriginalSourceActivity.IS_FROM));
        // The FAQ URL is fetched through Net.get to check that it serves the FAQ page, which needs
        // the server started at the top.
        String url = faq.getStringExtra(WebViewOriginalSourceActivity.URL_NAME);
        assertTrue(Net.get(url).contains("Frequently asked questions"));
        // Finally the web screen is set up with the same intent, and it must not throw.
        Robolectric.buildActivity(WebViewOriginalSourceActivity.class, faq).setup();
    }

    @Test
    public void logOutClearsTheSessionAndTheProfileClosesItself() throws Exception {
        // The profile screen needs a signed-in user. Its list getting an adapter shows that its
        // data has loaded.
        Net.signIn(Net.user(Net.server(), 7, "Ana", "ana@example.com", ""));
        ActivityController<ProfileUserHistoryActivity> profile = Robolectric.buildActivity(ProfileUserHistoryActivity.class).setup();
        Net.await(() -> ((ListView) profile.get().findViewById(R.id.list_notifications)).getAdapter() != null);

        shadowOf(profile.get()).clickMenuItem(R.id.menu_settings);
        Intent open = shadowOf(profile.get()).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), open.getComponent().getClassName());
        // The profile is paused and stopped, as it would be behind the settings screen, so that
        // bringing it back runs restart, start and resume, after which it must finish itself.
        profile.pause().stop();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, open).setup().get();
        settings.findViewById(R.id.logout_linear_layout).performClick();
        // Logging out finishes the settings screen, clears the login flag and empties the session
        // key.
        assertTrue(settings.isFinishing());
        assertFalse(SaveSharedPreference.getIsLogin(app));
        assertEquals("", SaveSharedPreference.getSessionKey(app));

        profile.restart().start().resume();
        assertTrue(profile.get().isFinishing());
        // The profile's return also leaves the stored user detail empty.
        assertEquals(0, UserDataModel_2.getUserDetail().length());
    }

    @Test
    public void aDayWithoutOpeningShowsTheCountersMessage() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        NotificationManagerActivity notifications = Robolectric.setupActivity(NotificationManagerActivity.class);
        // Switching the local reminder on stores the preference and schedules an alarm that
        // repeats once a day.
        notifications.findViewById(R.id.localreminder_linear_layout).performClick();
        assertTrue(SaveSharedPreference.getReminderLocalNotification(app));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());

        // The evening the reminder was switched on the app was open: nothing is shown.
        assertNull(fire(alarm));
        // The next day the app stays closed: the first message, and the counter moves on.
        Intent reminder = fire(alarm);
        assertNotNull(reminder);
        // dialogReminderContent is the counter of the message shown: 0 selects the first text.
        assertEquals(0, reminder.getIntExtra("dialogReminderContent", -1));
        ReminderDialogActivity dialog = Robolectric.buildActivity(ReminderDialogActivity.class, reminder).setup().get();
        assertEquals(app.getString(R.string.dialog_reminder_content_1),
                ((TextView) dialog.findViewById(R.id.reminder_content_text)).getText().toString());
        dialog.findViewById(R.id.button_ok).performClick();
        assertEquals(SplashScreenPageActivity.class.getName(),
                shadowOf(dialog).getNextStartedActivity().getComponent().getClassName());

        // Each reminder shown moves the counter on. Set to 6, it shows message 6 and then wraps
        // back to 0, so the messages run 0 to 6.
        assertEquals(1, fire(alarm).getIntExtra("dialogReminderContent", -1));
        SaveSharedPreference.setReminderLocalNotificationCounter(app, 6);
        assertEquals(6, fire(alarm).getIntExtra("dialogReminderContent", -1));
        assertEquals(0, fire(alarm).getIntExtra("dialogReminderContent", -1));
    }

    @Test
    public void aDayWithOpeningShowsNoReminder() {
        Net.server();
        // The preference is set directly, and the daily alarm is scheduled without the settings
        // screen.
        SaveSharedPreference.setReminderLocalNotification(app, true);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ReminderAlarmReceiver.setDailyAlarm(app, true);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // Opening MainActivity counts as a day with the app open, so the first firing shows
        // nothing. The next firing, with no opening in between, shows a reminder.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(fire(alarm));
        assertNotNull(fire(alarm));

        // the app's task brings the home back; the splash screen does not run
        main.pause().stop().restart().start().resume();
        // Resuming counts as opening again, so this day stays quiet.
        assertNull(fire(alarm));
        // Only the one reminder shown in between moved the counter, from 0 to 1.
        assertEquals(1, SaveSharedPreference.getReminderLocalNotificationCounter(app));
    }

    /** Kinds of cell both news list adapters make: 1 side, 2 landscape; negative without image. */
    private static int cellKind(SettingActivity activity) {
        // A single news item with an image type and a picture link, so a missing image view comes
        // from the image setting and not from the data.
        NewsModel news = new NewsModel();
        news.setNewsID(1);
        news.setTitle("Leaders meet for climate summit");
        news.setSourceName("Daily Courier");
        news.setPublishDate("");
        news.setPictureLink("https://news-api.example/api/v3/images/news_1.png");
        news.setNewsImageType(NewsModel.NEWS_WITH_IMAGE);
        ArrayList<NewsModel> list = new ArrayList<NewsModel>();
        list.add(news);
        int kind = cellKind(new NewsListAdapter(activity, list).getView(0, null, null));
        // Both adapters must make the same kind of cell for the same settings.
        assertEquals(kind, cellKind(new HomeNewsListAdapter(activity, list).getView(0, null, null)));
        return kind;
    }

    private static int cellKind(View cell) {
        // A cell counts as landscape when it has a category name view. A missing image view makes
        // the kind negative, so landscape without images gives -2.
        int kind = cell.findViewById(R.id.category_name_cell) != null ? 2 : 1;
        return cell.findViewById(R.id.image_news_cell) != null ? kind : -kind;
    }

    /** Delivers the alarm; the reminder it started, or null. */
    private Intent fire(ShadowAlarmManager.ScheduledAlarm alarm) {
        ShadowApplication shadowApp = shadowOf(app);
        // Emptying the queue first keeps a reminder started during setup or by an earlier firing
        // from being taken for this firing's.
        while (shadowApp.getNextStartedActivity() != null) {
            // drop what was started before
        }
        try {
            // Sending the alarm's PendingIntent delivers it as the system would. Any failure to
            // send fails the test.
            alarm.operation.send();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        Net.await(() -> true);
        Intent started;
        // Other activities started by the same firing are skipped. Null means no reminder dialog
        // was started.
        while ((started = shadowApp.getNextStartedActivity()) != null) {
            if (ReminderDialogActivity.class.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
        }
        return null;
    }
}
