/*
 * Smoke run of the app under Robolectric rather than a test with assertions. It finds the launcher
 * activity in the packaged manifest, builds it through setup(), drains the main looper so the
 * thumbnail results land, and only then prints and draws.
 */
package com.minevan.bubbles.satanic.wallpapers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.FileOutputStream;

/**
 * Starts the app: launches the manifest's launcher activity, prints its title and number of cells
 * and writes target/screenshot.png. Run with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // Runs every AsyncTask inline on the submitting thread, so the thumbnails are decoded
        // during setup() and idle() delivers them before the screenshot.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // launch is null when the manifest declares no launcher, which ends in a
        // NullPointerException. asSubclass throws ClassCastException if the named class is not an
        // Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Expects a RecyclerView with id recycler in the launcher's layout; otherwise findViewById
        // gives null and the print throws.
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        System.out.println("Started " + launcher.getSimpleName() + ": \"" + activity.getTitle() + "\", " + recycler.getAdapter().getItemCount() + " cells");
        View screen = activity.getWindow().getDecorView();
        // The decor view's size comes from the laid-out window, which is 320 px wide on
        // Robolectric's default display. A zero size would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, which must already contain a
        // target folder, as it does under Maven.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
    }
}
