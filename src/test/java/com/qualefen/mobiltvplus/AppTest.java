/*
 * Base class for Robolectric tests that run the real app against a local stub server. Before each
 * test a new EpgServer starts and its port goes into the static port. Once per JVM, a URL stream
 * handler factory sends every https URL to that port, so the app's own HttpClient calls reach the
 * stub. Helpers launch the app through StartupActivity, open MainActivity with the resulting
 * intent, and run the main looper until background work has landed.
 */
package com.qualefen.mobiltvplus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.qualefen.mobiltvplus.info.MainActivity;
import com.qualefen.mobiltvplus.info.StartupActivity;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.fragments.MediaFragment;
import server.EpgServer;

/** Starts the stub server for each test and points the app's https:// requests at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    public final Context context = RuntimeEnvironment.getApplication();
    /**
     * The same DB preferences the app uses, so tests can preset or inspect stored values.
     */
    public final SharedPreferences prefs = context.getSharedPreferences("DB", Context.MODE_PRIVATE);
    public EpgServer stub;
    /**
     * Static because the stream handler, installed once, reads it on every request, so it always
     * points at the current test's stub.
     */
    static int port;

    @Before
    public void startStub() throws Exception {
        stub = new EpgServer();
        // The stub picks its own port; storing it here points all later requests at this test's
        // server.
        port = stub.server.getAddress().getPort();
    }

    /** Sends every https:// URL to the stub's port on localhost, which its certificate names. */
    @BeforeClass
    public static void routeHttps() throws Exception {
        // A URL made before the factory is installed keeps the JDK's built-in https handler.
        // Resolving against it below reuses that handler instead of recursing into the factory.
        URL jdk = new URL("https://localhost/");
        // The JVM lets the factory be set only once. Later test classes get the Error and keep the
        // handler already set, which reads the current port.
        try {
            // Returning null for other protocols leaves them on their default handlers.
            URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    return new URL(jdk, "//localhost:" + port + url.getFile()).openConnection();
                }
            });
        } catch (Error alreadyRouted) {
        }
    }

    @After
    public void stopStub() {
        // A zero delay stops the server at once, freeing it before the next test starts its own.
        stub.server.stop(0);
    }

    /** Runs the main looper, which the app's threads and filters post to, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 rounds of 10 ms, about ten seconds plus idle time, before the test fails.
        for (int i = 0; i < 1000; i++) {
            // Idling runs every task posted to the main looper, such as runOnUiThread results and
            // filter publishes, which Robolectric would otherwise hold.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** Launches the app as the launcher does, and returns the intent that StartupActivity started. */
    public Intent launch() throws InterruptedException {
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity startup = Robolectric.buildActivity(StartupActivity.class, launcher).setup().get();
        // Start-up may start its next screen later, so the test polls until it has.
        waitFor(() -> shadowOf(startup).peekNextStartedActivity() != null);
        return shadowOf(startup).getNextStartedActivity();
    }

    /** Opens the main screen with the intent start-up gave and waits for its pages to filter their channels. */
    public MainActivity showMain(Intent intent) throws InterruptedException {
        return showMain(Robolectric.buildActivity(MainActivity.class, intent).setup());
    }

    public static MainActivity showMain(ActivityController<MainActivity> controller) throws InterruptedException {
        MainActivity main = controller.get();
        // The hidden progress bar means onMediaLoaded ran. visibleItems no longer being the static
        // favorites list means the channels page has published a filter result.
        waitFor(() -> main.findViewById(R.id.progressBar).getVisibility() == View.GONE
                && ((MediaFragment) main.pages[0]).adapter.visibleItems != MainActivity.favorites);
        return main;
    }

    public static SearchView search(MainActivity main) {
        // Relies on the search item being added first in onCreateOptionsMenu.
        return (SearchView) main.<Toolbar>findViewById(R.id.toolbar).getMenu().getItem(0).getActionView();
    }

    /** The toolbar's back arrow. */
    public static ImageButton backArrow(ViewGroup toolbar) {
        // Returns the first ImageButton child, which is the toolbar's navigation button, and fails
        // when there is none.
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton)
                return (ImageButton) toolbar.getChildAt(i);
        throw new AssertionError("no back arrow");
    }
}
