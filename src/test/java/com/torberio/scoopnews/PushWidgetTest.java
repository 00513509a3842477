/*
 * Robolectric tests that drive push registration, the GCM intent service and the home-screen
 * widget through the app's real components, with the Store returned by Net.server() supplying seed
 * news and recording registered devices. Each test builds an activity, service or widget, waits
 * with Net.await for background work to finish, and then checks the posted notifications, the
 * started intents or the widget's inflated views. The PartialWidgetUpdate shadow makes partial
 * widget updates reach those views. setUp clears the widget's static state so no test inherits
 * another's list or click position. Every read or write of the Store's lists happens inside
 * synchronized(store).
 */
package com.torberio.scoopnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.torberio.scoopnews.configs.SaveSharedPreference;
import com.torberio.scoopnews.model.NewsModel;
import com.torberio.scoopnews.wiget.MyWidgetIntentReceiver;
import com.torberio.scoopnews.wiget.MyWidgetProvider;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

import stubserver.Store;
import stubserver.StubServer;

/** Push notifications and the home-screen widget, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PushWidgetTest.PartialWidgetUpdate.class)
public class PushWidgetTest {

    /** The home screen applies a partial widget update onto the widget shown; Robolectric leaves it out. */
    @Implements(AppWidgetManager.class)
    public static class PartialWidgetUpdate extends ShadowAppWidgetManager {
        @Implementation
        protected void partiallyUpdateAppWidget(int appWidgetId, RemoteViews views) {
            // Reapplying onto the view held by ShadowAppWidgetManager changes that same View
            // instance, so views the tests looked up earlier, such as the title TextView or the
            // loading view, show the update without being fetched again.
            views.reapply(RuntimeEnvironment.getApplication(), getViewFor(appWidgetId));
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Assigned anew in setUp, and only ever read or changed while holding its own lock.
     */
    private Store store;

    @Before
    public void setUp() {
        store = Net.server();
        // The widget keeps its state in static fields, which outlive one test like they outlive one
        // broadcast: start each test as a fresh process would.
        MyWidgetProvider.setContext(null);
        MyWidgetProvider.listTemp = null;
        MyWidgetIntentReceiver.clickCount = 0;
    }

    @Test
    public void registrationReachesTheServer() throws Exception {
        // Setting up the splash screen queues the registration service. Robolectric only records
        // service starts, so the test waits for that intent and then runs it by hand through a
        // service controller.
        Robolectric.buildActivity(SplashScreenPageActivity.class).setup();
        Net.await(() -> shadowOf(app).peekNextStartedService() != null);
        Intent registration = shadowOf(app).getNextStartedService();
        // Flags 0 and start id 1 are passed on to onStartCommand.
        Robolectric.buildService(GCMIntentService.class, registration).create().startCommand(0, 1);

        // The test waits on the server's device count, not on the token, so the upload has already
        // landed when the asserts below run.
        Net.await(() -> devices() > 0);
        String token = GCMRegistrar.getRegistrationId(app);
        // The registrar must hold a real token, and the preferences must hold the same one.
        assertNotEquals("", token);
        assertEquals(token, SaveSharedPreference.getGcmID(app));
        // The first device the server recorded must carry that same token.
        synchronized (store) {
            JSONObject device = store.devices.get(0);
            assertEquals(token, device.getString("push_token"));
            assertEquals("2", device.getString("device_platform"));
        }
    }

    @Test
    public void newsPushOpensTheNewsAndSwitchedOffCommentPushShowsNothing() {
        // With comment notifications switched off, a comment push must post nothing.
        SaveSharedPreference.setNotifComments(app, false);
        // One controller serves both pushes, so they reach the same service instance in the order
        // given; start ids 1 and 2 tell them apart.
        ServiceController<GCMIntentService> service = Robolectric.buildService(GCMIntentService.class).create();
        // The comment push is handled first on the service's one worker thread, so once the news
        // notification is there, the comment push has been dropped.
        service.withIntent(push(GCMIntentService.typeComment, "Ana replied to you", "7")).startCommand(0, 1);
        service.withIntent(push(GCMIntentService.typeNews, "Voters head to the polls", null)).startCommand(0, 2);
        Net.await(() -> !notifications().isEmpty());
        List<Notification> shown = notifications();
        // Exactly one notification shows that the comment push was dropped, not just late, given
        // the order described above.
        assertEquals(1, shown.size());
        // The notification plays the app's raw resource named card, addressed through the package
        // name.
        assertEquals(Uri.parse("android.resource://" + app.getPackageName() + "/raw/card"), shown.get(0).sound);

        // getSavedIntent reads the intent inside the notification's PendingIntent without sending
        // it.
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(SplashScreenPageActivity.class.getName(), tap.getComponent().getClassName());
        // Tapping goes through the splash screen, which opens the detail screen. The id 2 comes
        // from the fixed news_id that push() puts on every push.
        Intent detail = openedThroughSplash(tap, NewsDetailActivity.class);
        assertEquals("2", detail.getStringExtra("newsID"));
        assertEquals("Voters head to the polls", detail.getStringExtra("title"));
        assertEquals(NewsModel.NEWS_WITH_IMAGE, detail.getIntExtra("newsImageType", -1));
    }

    @Test
    public void widgetShowsHomeNewsAndPagesAndOpensNews() throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // createWidget runs the provider's update for a new widget id, inflating widget_layout.
        int id = widgets.createWidget(MyWidgetProvider.class, R.layout.widget_layout);
        View view = widgets.getViewFor(id);
        TextView title = view.findViewById(R.id.title_news_widget);
        String first = featuredTitle();
        // The widget loads asynchronously. It counts as ready once the title is the first featured
        // seed news and the image view holds a bitmap 64 pixels wide; until then imageWidth gives
        // -1 or another width.
        Net.await(() -> first.equals(title.getText().toString()) && imageWidth(view) == 64);

        // Previous on the first item goes round to the last, next from there back to the first.
        click(view, R.id.btn_prev_wiget);
        // clickCount starts at 0, so prev wraps to listTemp.size() - 1. For example, with 6 items
        // it lands on index 5.
        int last = MyWidgetProvider.listTemp.size() - 1;
        assertEquals(last, MyWidgetIntentReceiver.clickCount);
        assertEquals(MyWidgetProvider.listTemp.get(last).getTitle(), title.getText().toString());
        // Next from the last index wraps to 0, and the next click after that moves to 1.
        click(view, R.id.btn_next);
        assertEquals(first, title.getText().toString());
        click(view, R.id.btn_next);
        assertEquals(MyWidgetProvider.listTemp.get(1).getTitle(), title.getText().toString());

        // A tap in a fresh process: the widget's static state is gone, the stored news are not.
        MyWidgetProvider.setContext(null);
        MyWidgetProvider.listTemp = null;
        MyWidgetIntentReceiver.clickCount = 0;
        // The tap must still open the first news. The receiver rebuilds listTemp from the stored
        // news, which is why listTemp is non-null again at the assertion below.
        click(view, R.id.image_news_widget);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertNotNull(open);
        assertEquals(SplashScreenPageActivity.class.getName(), open.getComponent().getClassName());
        Intent detail = openedThroughSplash(open, NewsDetailActivity.class);
        // newsID travels as a String, so the int id is made into one by concatenation.
        assertEquals(MyWidgetProvider.listTemp.get(0).getNewsID() + "", detail.getStringExtra("newsID"));
        assertEquals(first, detail.getStringExtra("title"));
    }

    @Test
    public void failedRefreshKeepsTheWidgetsNewsAndButtons() throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(MyWidgetProvider.class, R.layout.widget_layout);
        String first = featuredTitle();
        // The same readiness check as in the paging test. The view is fetched again on every poll
        // instead of being held.
        Net.await(() -> first.equals(title(widgets.getViewFor(id))) && imageWidth(widgets.getViewFor(id)) == 64);

        // Offline, the timed refresh fails; the home screen then rebuilds the widget from its last full update.
        StubServer.stop();
        refresh();
        // Once the failed refresh is over, the loading view is hidden again, so waiting for GONE
        // means the refresh has finished.
        Net.await(() -> widgets.getViewFor(id).findViewById(R.id.loading_view_wiget).getVisibility() == View.GONE);
        // Rotation rebuilds the view from the last full RemoteViews. The title and a working next
        // button must survive, so the failed refresh must not have replaced that full update with
        // one that lacks them.
        widgets.reconstructWidgetViewAsIfPhoneWasRotated(id);
        View view = widgets.getViewFor(id);
        assertEquals(first, title(view));
        click(view, R.id.btn_next);
        assertEquals(MyWidgetProvider.listTemp.get(1).getTitle(), title(view));
    }

    @Test
    public void widgetWithoutFeaturedNewsHidesLoadingThenShowsTheNews() throws Exception {
        // The seed is moved aside under the lock, so the provider's first load finds no news at
        // all.
        List<JSONObject> seed;
        synchronized (store) {
            seed = new ArrayList<>(store.news);
            store.news.clear();
        }
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        View view = widgets.getViewFor(widgets.createWidget(MyWidgetProvider.class, R.layout.widget_layout));
        View loading = view.findViewById(R.id.loading_view_wiget);
        // No news for the selected categories: the loading view goes once the answer is in.
        assertEquals(View.VISIBLE, loading.getVisibility());
        Net.await(() -> loading.getVisibility() == View.GONE);

        // News come, none of them featured: the next refresh shows the first of them.
        synchronized (store) {
            for (JSONObject n : seed) {
                // JSONObject.put returns the same object, so each seed item is added back with
                // featured set to false.
                store.news.add(n.put("featured", false));
            }
        }
        refresh();
        Net.await(() -> !title(view).isEmpty());
        // With nothing featured, the widget falls back to the first loaded news.
        assertEquals(MyWidgetProvider.listTemp.get(0).getTitle(), title(view));
        assertEquals(View.GONE, loading.getVisibility());
    }

    /** Fires the widget's timed refresh that MyWidgetProvider.onEnabled set. */
    private void refresh() {
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // Fires the next scheduled alarm. Idling the main looper then handles the broadcast it
        // sends before the caller starts waiting.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String title(View widget) {
        return ((TextView) widget.findViewById(R.id.title_news_widget)).getText().toString();
    }

    /** Broadcasts a push on news 2 as GCM does; returns what GCMBroadcastReceiver hands the service. */
    private Intent push(String type, String title, String commentId) {
        // Addressed by package: Robolectric registers manifest receivers with their actions only.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName());
        push.putExtra("type", type);
        push.putExtra("title", title);
        // Every push targets news 2, which the push test expects to see in the opened detail
        // screen.
        push.putExtra("news_id", "2");
        // comment_id is sent only when one is given, as for comment pushes.
        if (commentId != null) {
            push.putExtra("comment_id", commentId);
        }
        app.sendBroadcast(push);
        // Idling lets the broadcast reach its receiver, which starts the service. Robolectric only
        // records that start, and the recorded intent is handed back so the caller can feed it to
        // a service controller.
        shadowOf(Looper.getMainLooper()).idle();
        Intent handed = shadowOf(app).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), handed.getComponent().getClassName());
        return handed;
    }

    /** Starts the splash screen with the intent and returns the screen it opens over home. */
    private Intent openedThroughSplash(Intent intent, Class<?> screen) {
        SplashScreenPageActivity splash = Robolectric.buildActivity(SplashScreenPageActivity.class, intent).setup().get();
        // The splash screen finishes itself once it has started the next screens.
        Net.await(splash::isFinishing);
        Intent started;
        // Started activities are drained in order, skipping others such as home, until the wanted
        // screen turns up. If it never does, the test fails.
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            if (started.getComponent().getClassName().equals(screen.getName())) {
                return started;
            }
        }
        throw new AssertionError("not opened: " + screen.getName());
    }

    private void click(View widget, int id) {
        // performClick returns false when no click listener is set, so a button the widget failed
        // to wire fails here. Idling then runs the broadcast that the click's pending intent
        // sends.
        assertTrue(widget.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String featuredTitle() throws Exception {
        synchronized (store) {
            // The first featured item in seed order is the title the widget is expected to show
            // first.
            for (JSONObject n : store.news) {
                if (n.optBoolean("featured")) {
                    return n.getString("title");
                }
            }
        }
        throw new AssertionError("no featured news in the seed");
    }

    private static int imageWidth(View widget) {
        Drawable image = ((ImageView) widget.findViewById(R.id.image_news_widget)).getDrawable();
        // -1 stands for no bitmap, whether the drawable is null or of another type, so waits for
        // width 64 keep polling.
        return image instanceof BitmapDrawable ? ((BitmapDrawable) image).getBitmap().getWidth() : -1;
    }

    private List<Notification> notifications() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    private int devices() {
        // The device list is read under the same lock as every other Store access.
        synchronized (store) {
            return store.devices.size();
        }
    }
}
