/*
 * Runs the app's launcher activity under Robolectric against a local StubServer and records what
 * its first screen shows. The start method starts the server, points the static
 * AppConfig.serverUrl at it, and builds the activity from the package's launch intent. It then
 * pumps the main looper for three seconds so start-up replies can land. Next it prints the visible
 * texts through the recursive printTexts and paints the decor view, plus any shown dialogs, onto
 * one bitmap. The finally block stops the server and clears the static URL even when a step fails.
 */
package cn.ixdemex.datarecovery;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ixdemex.datarecovery.config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import stub.server.StubServer;

/**
 * The app's start in its host, the README's start command (not a test; surefire runs only *Test
 * classes unless told): {@code mvn -B test -Dtest=AppStart}. It starts the stand-in server on
 * loopback, points AppConfig.serverUrl at it, launches the manifest's launcher activity in
 * Robolectric, lets the start-up requests answer, prints the texts the screen shows and saves a
 * picture of it (native graphics) as target/app-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    @Test
    public void start() throws Exception {
        // Port 0 leaves the choice of a free port to the system; url() then reports the address
        // actually bound.
        StubServer stub = StubServer.start(0);
        AppConfig.serverUrl = stub.url();
        try {
            Context context = RuntimeEnvironment.getApplication();
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // The launcher class name comes from the manifest through the launch intent, so the
            // code names no activity itself; asSubclass fails fast if that class is not an
            // Activity.
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            // A fixed window rather than a condition: idling every 20 ms runs callbacks that
            // network threads post to the main looper, and a reply slower than three seconds is
            // not shown.
            long end = System.currentTimeMillis() + 3000;
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }

            View screen = activity.getWindow().getDecorView();
            System.out.println("== " + launcher.getName() + " against " + stub.url());
            printTexts(screen);
            // The bitmap takes the size of the laid-out decor view; the qualifiers give a 360x640
            // dp screen at xhdpi's 2x density, so a full-screen window measures 720x1280 pixels.
            Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(picture);
            screen.draw(canvas);
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing()) {
                    View window = dialog.getWindow().getDecorView();
                    System.out.println("== dialog " + dialog.getClass().getName());
                    printTexts(window);
                    // Translucent black drawn over everything painted so far, dimming the screen
                    // under each dialog.
                    canvas.drawColor(0x99000000);
                    canvas.save();
                    // Centres the dialog window: a 600-pixel-wide dialog on a 720-pixel screen
                    // shifts by (720 - 600) / 2 = 60 pixels. save and restore keep that shift from
                    // reaching the next dialog.
                    canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
                    window.draw(canvas);
                    canvas.restore();
                }
            }
            // A relative path, resolved against the working directory of the test run.
            File png = new File("target/app-start.png");
            try (OutputStream out = new FileOutputStream(png)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== picture: " + png.getAbsolutePath() + " (" + picture.getWidth() + "x" + picture.getHeight() + ")");
        } finally {
            stub.stop();
            AppConfig.serverUrl = null;
        }
    }

    /** The text of every TextView (buttons and radios too) within the window, in layout order. */
    private static void printTexts(View view) {
        // A text counts only when the view and all its ancestors are visible and some part of it
        // lies on screen, so hidden or clipped labels and empty texts are skipped.
        if (view instanceof TextView && view.isShown() && view.getGlobalVisibleRect(new Rect())
                && !TextUtils.isEmpty(((TextView) view).getText())) {
            System.out.println(((TextView) view).getText());
        }
        // Depth-first over children in index order, which follows the order of the layout.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
