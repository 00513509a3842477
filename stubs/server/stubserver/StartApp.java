// The start: the host's part of launching the app. Starts the server stand-in, launches the launcher
// activity (SplashScreenPageActivity) under Robolectric and follows the activities it starts to the
// home screen (on a first launch the introduction is skipped, as its Skip button does), waits until
// the home news have loaded, prints the texts shown and writes a screenshot to
// target/start-home.png. Not named *Test, so the normal test run leaves it out; run it with
//   mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
package stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.torberio.scoopnews.IntroductionActivity;
import com.torberio.scoopnews.MainActivity;
import com.torberio.scoopnews.Net;
import com.torberio.scoopnews.R;
import com.torberio.scoopnews.SplashScreenPageActivity;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class StartApp {

    private static final String SCREENSHOT = "target/start-home.png";

    @Test
    public void start() throws Exception {
        Net.server();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity current = Robolectric.buildActivity(SplashScreenPageActivity.class, launch).setup().visible().get();
        while (!(current instanceof MainActivity)) {
            if (current instanceof IntroductionActivity) {
                print("Introduction", current.getWindow().getDecorView());
                System.out.println("(Skip)");
                current.findViewById(R.id.btn_skip).performClick();
            }
            Net.await(current::isFinishing);
            Intent next = shadowOf(current).getNextStartedActivity();
            current = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().visible().get();
        }

        ListView list = (ListView) current.findViewById(R.id.list_home_news);
        Net.await(() -> list.getAdapter().getCount() > 0);
        View screen = current.getWindow().getDecorView();
        // time passes (frames are drawn) while the news images load
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        print("Home", screen);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            print("Message", dialog.getWindow().getDecorView());
        }

        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(SCREENSHOT)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + SCREENSHOT);
    }

    private static void print(String title, View root) {
        System.out.println("== " + title);
        printTexts(root);
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0) {
                System.out.println(text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
