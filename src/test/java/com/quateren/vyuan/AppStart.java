/*
 * Runs one JUnit test that builds the launcher activity under Robolectric, lets its looper and
 * threads run for a while, then follows the activity it started, if any. The shown activity's
 * texts are printed and its window is drawn into a PNG.
 */
package com.quateren.vyuan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import com.quateren.vyuan.ui.ActivityWelcome;

/**
 * The start command (README): starts the backend replacement on this machine, then the app under Robolectric
 * as Android does (MyApp, then the launcher activity), runs the welcome sequence, prints the texts on screen
 * and writes target/screen.png. Not a test: surefire does not pick it up.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

    /**
     * Runs the class through JUnitCore, prints each failure's trace and exits 1 on any failure, 0
     * otherwise.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppStart.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(ActivityWelcome.class).setup().get();
        // 50 rounds of 200 ms of main-looper time plus 20 ms of real sleep: about 10 s of
        // simulated time, with real time for background threads.
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        // Robolectric only records activity starts, so the next activity is built from the
        // recorded intent.
        Intent next = shadowOf(activity).getNextStartedActivity();
        Activity shown = activity;
        if (next != null) {
            shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        }
        View root = shown.getWindow().getDecorView();
        System.out.println("== " + shown.getClass().getSimpleName() + " at " + SystemClock.uptimeMillis() + " ms");
        System.out.print(texts(root));
        // Width and height are at least 1 because a bitmap cannot have a zero size.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screen written to target/screen.png");
    }
}
