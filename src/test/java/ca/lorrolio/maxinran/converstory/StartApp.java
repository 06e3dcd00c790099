/*
 * Runs the app end to end inside Robolectric. It starts a local image search server and grants the
 * first-start permissions. It then keeps building whichever activity was started last while the
 * main looper runs until time is up. Finally it draws that activity's windows onto one bitmap,
 * base window first and then dialogs, prints the visible texts and saves a PNG.
 */
package ca.lorrolio.maxinran.converstory;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import searchserver.ImageSearchServer;

/**
 * The start command (see README): launches the manifest's launcher activity under Robolectric as
 * Android would, follows the activities it starts, runs the main looper for some seconds, prints
 * the texts on screen and writes a screenshot. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        ImageSearchServer server = ImageSearchServer.start().pointEnginesAtThis();
        Application app = RuntimeEnvironment.getApplication();
        // The user grants what the app asks for at its first start.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The manifest's launcher intent names the first activity the loop builds.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Seconds to run come from -Dstart.seconds, 8 when unset; for example, 8 puts the end 8000
        // ms from now.
        long seconds = Long.getLong("start.seconds", 8);
        long end = System.currentTimeMillis() + seconds * 1000;
        Activity top = null;
        // Each pass builds the pending activity, if any, through create, start and resume. It then
        // advances looper time by 100 ms and sleeps 50 ms of real time so background threads can
        // progress. Last, it takes the next started activity, or null when none was started.
        while (System.currentTimeMillis() < end) {
            if (intent != null && intent.getComponent() != null) {
                System.out.println("Starting " + intent.getComponent().getClassName());
                // Only the newest built activity is kept, and the drawing below uses its windows
                // alone.
                top = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            intent = shadowOf(app).getNextStartedActivity();
        }
        System.out.println("Screen of " + (top == null ? "nothing" : top.getClass().getName()) + ":");
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        View decor = top.getWindow().getDecorView();
        // The bitmap takes the decor view's size, and black fills whatever no window covers.
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        canvas.drawColor(Color.BLACK);
        // The activity's own window first, then the windows in front of it (dialogs), centred and
        // with the dim behind them, as the window manager would place them.
        for (boolean base : new boolean[]{true, false}) {
            for (String name : windows.getViewRootNames()) {
                View root = windows.getRootView(name);
                WindowManager.LayoutParams params = (WindowManager.LayoutParams) root.getLayoutParams();
                // TYPE_BASE_APPLICATION marks the activity's own window; the first pass keeps only
                // base windows and the second keeps only the others.
                boolean isBase = params.type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION;
                // Keeps only windows whose name holds the activity's class between slashes, and
                // skips roots that are not visible.
                if (!name.contains("/" + top.getClass().getName() + "/") || isBase != base
                        || root.getVisibility() != View.VISIBLE) continue;
                printTexts(root);
                // save and restore keep one dialog's translation from shifting the next window.
                canvas.save();
                if (!base) {
                    // The dim is black at alpha 255 times dimAmount; for example, 0.6 gives 153.
                    canvas.drawColor(Color.argb((int) (255 * params.dimAmount), 0, 0, 0));
                    // Centres the window: a 1080-pixel-wide shot and a 900-pixel-wide dialog give
                    // an x offset of 90.
                    canvas.translate((shot.getWidth() - root.getWidth()) / 2f, (shot.getHeight() - root.getHeight()) / 2f);
                }
                root.draw(canvas);
                canvas.restore();
            }
        }
        // The path comes from -Dstart.screenshot, default target/screenshot.png, and is made
        // absolute against the working directory so the printed path can be opened as shown.
        File file = new File(System.getProperty("start.screenshot", "target/screenshot.png")).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
        server.stop();
    }

    private static void printTexts(View view) {
        // Stops the walk at any view that is not visible or has no on-screen area, so hidden
        // subtrees print nothing.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Visits children depth first, in child index order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
