/*
 * Command-line entry that runs the app under Robolectric against the stub server, prints what the
 * screen and the drawer show, and saves a PNG screenshot. main stores the output path in a system
 * property, runs the nested Screen test through JUnitCore, and exits with its result.
 */
package com.mirotra.customer.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.mirotra.customer.core.main.activities.MainActivity;
import com.yumasoft.ypos.sushismile.customer.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * The README's start command (not a test): runs the app under Robolectric against the stub server,
 * prints what MainActivity shows (a new user: the stores list), then with its drawer open, and writes a screenshot to the path given.
 */
public final class StartApp {

    public static void main(String[] args) {
        // The nested test runs in the same JVM but is started by JUnitCore, so the path reaches it
        // through a system property instead of a parameter.
        System.setProperty("start.png", args.length > 0 ? args[0] : "target/start.png");
        Result result = JUnitCore.runClasses(Screen.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        // Prints each failure's trace first, then exits 0 on success and 1 otherwise.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Screen {
        @Test
        public void show() throws Exception {
            TestApp.server();
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            View root = activity.getWindow().getDecorView();
            // Waits for the store name to appear, which means the stores reply has been rendered
            // before anything is printed.
            TestApp.await(() -> TestApp.texts(root).toString().contains("Sushi Smile")); // the stores list
            System.out.println("MainActivity: " + TestApp.texts(root));
            DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
            drawer.openDrawer(GravityCompat.START, false);
            ShadowLooper.idleMainLooper();
            System.out.println("Drawer: " + TestApp.texts(activity.findViewById(R.id.nav_drawer_list)));
            // The bitmap is sized to the decor view as laid out by setup(); PNG is lossless, so
            // the quality value 100 has no effect.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(System.getProperty("start.png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + System.getProperty("start.png"));
        }
    }
}
