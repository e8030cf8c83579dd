/*
 * Tests StartupActivity's start-up exchange with the test server held in stub: registration, a
 * failed server and an update flag. launch() returns the intent that StartupActivity started.
 * Tests that expect a dialog use startForDialog, then read the dialog with message() and press a
 * button with click(). Server fields such as updateStatus are set before the activity is built,
 * because the server puts them into its answer to the first request.
 */
package com.qualefen.mobiltvplus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.qualefen.mobiltvplus.info.MainActivity;
import com.qualefen.mobiltvplus.info.StartupActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class StartupActivityTest extends AppTest {

    @Test
    public void firstStartRegistersAndOpensMainScreen() throws Exception {
        Intent intent = launch();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // The server sends Base64, but the stored value starts with "[{", so the app keeps the
        // decoded JSON.
        assertTrue(prefs.getString("ScheduleData", "").startsWith("[{\"id\":\"1\""));
        assertEquals(1, prefs.getLong("DeviceNo", 0));
        // The server numbers devices from 1, and the app must keep the hash it was issued.
        assertEquals(stub.devices.get(1L), prefs.getString("DeviceHash", ""));

        // The second launch sends the stored number and hash; the server knows them, so no new
        // device is added.
        launch();
        assertEquals(1, prefs.getLong("DeviceNo", 0));
        assertEquals(1, stub.devices.size());
    }

    /** Starts StartupActivity and waits for its dialog. */
    Activity startForDialog() throws Exception {
        // Clearing the last dialog stops waitFor from returning at once on a dialog shown earlier
        // in the same test.
        ShadowDialog.reset();
        Activity activity = Robolectric.buildActivity(StartupActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        return activity;
    }

    String message() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    void click(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Work the button's handler posts to the main looper runs only when the looper is idled,
        // so this comes before the checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void serverDownShowsErrorDialog() throws Exception {
        // stop(0) closes the server at once, so the app's first request fails.
        stub.server.stop(0);
        Activity activity = startForDialog();
        assertEquals(context.getString(R.string.servererror_Message), message());
        click(DialogInterface.BUTTON_POSITIVE);
        // The positive button restarts StartupActivity and finishes this one.
        assertEquals(StartupActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        activity = startForDialog();
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void updateFlaggedLaunchesInstalledPackage() throws Exception {
        stub.updateStatus = true;
        stub.updatePackageName = "org.example.player";
        ComponentName player = new ComponentName("org.example.player", "org.example.player.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // The package needs both the activity and a MAIN/LAUNCHER filter before a launcher query
        // for it finds anything.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(player);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(player, filter);
        assertEquals("org.example.player", launch().getPackage());
    }

    @Test
    public void updateFlaggedNotInstalledShowsUpdateDialog() throws Exception {
        stub.updateStatus = true;
        // This package is never added to the package manager, so the app falls back to the update
        // dialog with the server's message.
        stub.updatePackageName = "org.example.missing";
        stub.updateMessage = "Version 2 is out.";
        stub.updateServer = "http://www.epg.example/update.apk";
        Activity activity = startForDialog();
        assertEquals("Version 2 is out.", message());
        click(DialogInterface.BUTTON_POSITIVE);
        Intent update = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, update.getAction());
        assertEquals(stub.updateServer, update.getDataString());

        activity = startForDialog();
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }
}
