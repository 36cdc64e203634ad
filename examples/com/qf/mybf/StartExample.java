/*
 * Starts a local Backend, points Config.URL_SERVER and Config.BASE_URL at it, then launches
 * SplashActivity under Robolectric with native graphics. It follows the chain of activities that
 * each screen starts, up to five more after the splash. Each screen is printed by simple class
 * name and rendered to a PNG by show().
 */
package com.qf.mybf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import backend.Backend;

import com.qf.mybf.activity.SplashActivity;
import com.qf.mybf.ui.model.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the stand-in backend, points the app at it, launches SplashActivity and follows the
 * screens it opens, printing each and saving a PNG of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        Backend backend = new Backend();
        backend.start();
        // Both addresses must be set before the first activity is built so the app's requests go
        // to the local backend; BASE_URL becomes the backend URL followed by "/appRoute/route".
        Config.URL_SERVER = backend.url();
        Config.BASE_URL = Config.URL_SERVER + "/appRoute/route";
        try {
            Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
            show(screen);
            // Advances the main looper clock by 1100 ms, so tasks the splash posts with a delay up
            // to that long run before its started intent is read.
            shadowOf(Looper.getMainLooper()).idleFor(1100, TimeUnit.MILLISECONDS);
            Intent next = shadowOf(screen).getNextStartedActivity();
            // Stops as soon as a screen starts nothing, and after at most five follow-up screens.
            for (int i = 0; next != null && i < 5; i++) {
                // The started intent carries only a component name, so the class is loaded by name
                // and narrowed to Activity before it is built with that same intent.
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                screen = Robolectric.buildActivity(cls, next).setup().get();
                shadowOf(Looper.getMainLooper()).idle();
                show(screen);
                next = shadowOf(screen).getNextStartedActivity();
            }
        } finally {
            // Runs even when a launch or render throws, so the backend is always stopped.
            backend.stop();
        }
    }

    /**
     * Draws the decor view into an ARGB bitmap and writes it to target/screens/<SimpleName>.png,
     * overwriting an earlier image of the same class; a zero-sized decor view makes createBitmap
     * throw.
     */
    private static void show(Activity screen) throws Exception {
        String name = screen.getClass().getSimpleName();
        System.out.println(name);
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screens/" + name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
    }
}
