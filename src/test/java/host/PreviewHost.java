/*
 * Runs the app inside Robolectric against a local backend, and lends its static helpers to the
 * other tests. main passes the app id through a system property and runs run() via JUnit. run()
 * starts the server and launches BravoActivity, idles the main looper until a fragment exists,
 * then prints the visible view tree and renders the window to a PNG. startBackend must come before
 * launch, because launch writes the server's port into the app's prefs before the activity is
 * built. Every caller stops the server when done.
 */
package host;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.tormenix.previewer.BravoApp;
import com.tormenix.previewer.activities.BravoActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.FileOutputStream;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.deeplink.AppPrefs;
import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The previewer's host for a run: starts the backend stand-in, points the app's settings at it,
 * starts BravoApp and BravoActivity under Robolectric, prints the views on screen with their texts
 * and saves a screenshot to target/preview.png.
 * Run: ./preview.sh APP_ID (the app's definition is stubs/backend/apps/APP_ID.json)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewHost {

    public static void main(String[] args) {
        // a system property, as Robolectric runs the test below in its own class loader, with its own statics
        if (args.length > 0) System.setProperty("preview.app", args[0]);
        // Exits with status 1 when any test failed, so a calling script can tell that the preview
        // failed.
        System.exit(JUnitCore.runClasses(PreviewHost.class).wasSuccessful() ? 0 : 1);
    }

    /** Starts the stand-in on a free local port, with its data in stubs/backend. */
    public static HttpServer startBackend() throws Exception {
        // Port 0 lets the system pick a free port; callers read it back from getAddress().
        return BackendServer.start(0, Path.of("stubs/backend"));
    }

    /** Points the app at the stand-in and at app [id], then starts BravoActivity. */
    public static ActivityController<BravoActivity> launch(HttpServer backend, String id) {
        // Routes the app's android.util.Log output to standard output.
        ShadowLog.stream = System.out;
        // each run is a fresh process: no definition loaded yet, and the app's prefs are this run's
        BravoApp.appConfig = null;
        BravoApp.fallbackPreview = null;
        // commit() writes synchronously, so both values are in place before setup() below creates
        // the first screen; base_url ends with a slash after the port.
        AppPrefs.prefs.edit()
                .putString("base_url", "http://localhost:" + backend.getAddress().getPort() + "/")
                .putString("app_id", id).commit();
        // setup() takes the activity through create, start and resume and makes it visible before
        // returning.
        return Robolectric.buildActivity(BravoActivity.class).setup();
    }

    /** Runs the main looper, its clock included, until [done] holds or [millis] have passed. */
    public static boolean idleUntil(BooleanSupplier done, long millis) throws InterruptedException {
        // The deadline is wall time, not the looper's clock. Each turn advances the looper's clock
        // by 20 ms, then sleeps 20 ms of real time so threads outside the looper, such as network
        // calls, can progress. A 10_000 ms limit therefore allows at most about 500 turns.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // The condition is tested only after idling, so even one that already holds costs one
            // turn; false means the time ran out.
            if (done.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return false;
    }

    /** The views on screen, one a line, indented by depth, with the texts they show. */
    public static String describe(View view, String indent) {
        StringBuilder out = new StringBuilder();
        // GONE and INVISIBLE views are skipped together with their whole subtree; each level of
        // depth adds two spaces of indent.
        if (view.getVisibility() == View.VISIBLE) {
            out.append(indent).append(view.getClass().getSimpleName());
            if (view instanceof TextView) out.append(" \"").append(((TextView) view).getText()).append('"');
            out.append('\n');
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) out.append(describe(group.getChildAt(i), indent + "  "));
            }
        }
        return out.toString();
    }

    @Test
    public void run() throws Exception {
        HttpServer backend = startBackend();
        com.google.android.gms.maps.internal.CreatorImpl.install();
        try {
            Activity activity = launch(backend, System.getProperty("preview.app", "demo")).get();
            // Both waits ignore their result. The first waits for any fragment; the second always
            // idles a full second, so work posted after that fragment runs before the capture.
            idleUntil(() -> ((BravoActivity) activity).getSupportFragmentManager().getFragments().size() > 0, 10_000);
            idleUntil(() -> false, 1_000);
            View root = activity.getWindow().getDecorView();
            System.out.println(describe(root, ""));
            // The bitmap is sized to the laid-out decor view, and createBitmap throws if either
            // side is zero. Real pixels are drawn only because the class runs in native graphics
            // mode.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The target directory must already exist, or opening the file throws.
            try (FileOutputStream png = new FileOutputStream("target/preview.png")) {
                // PNG is lossless, so the quality value 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            }
            System.out.println("screenshot: target/preview.png");
        } finally {
            backend.stop(0);
        }
    }
}
