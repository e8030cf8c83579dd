/*
 * Robolectric tests of four info screens and one message helper, built on the prefs and helpers
 * that AppTest supplies. Both mail screens go through checkMailPage. It builds the activity,
 * checks the description text filled with the app's mail address, clicks sendMail, and unwraps the
 * chooser to check the mail intent's target and subject. The toolbar and splash tests set state
 * from outside: a committed preference before the activity is built, and the paused main looper's
 * clock for the splash delay.
 */
package com.qualefen.mobiltvplus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.qualefen.mobiltvplus.info.ContactActivity;
import com.qualefen.mobiltvplus.info.DmcaActivity;
import com.qualefen.mobiltvplus.info.SplashActivity;
import com.qualefen.mobiltvplus.info.ToolbarActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.fragments.MessageHandlerAdapter;

public class PagesTest extends AppTest {

    /**
     * description must be a format string whose one argument is the mail address; subject is the
     * resource expected back as EXTRA_SUBJECT.
     */
    void checkMailPage(Class<? extends Activity> page, int description, int subject) {
        Activity activity = Robolectric.buildActivity(page).setup().get();
        String mail = activity.getString(R.string.app_mail);
        assertEquals(activity.getString(description, mail), ((TextView) activity.findViewById(R.id.description)).getText().toString());
        activity.findViewById(R.id.sendMail).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The app wraps its mail intent in a chooser, so the intent to check is the chooser's
        // EXTRA_INTENT.
        Intent mailIntent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mailIntent.getAction());
        // For an opaque mailto URI the scheme-specific part keeps any query, so this passes only
        // when the data is exactly mailto plus the address and the subject travels as an extra.
        assertEquals("mailto:" + mail, mailIntent.getScheme() + ":" + mailIntent.getData().getSchemeSpecificPart());
        assertEquals(activity.getString(subject), mailIntent.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void contactPageSendsMail() {
        checkMailPage(ContactActivity.class, R.string.contact_Description, R.string.contact_Us);
    }

    @Test
    public void dmcaPageSendsMail() {
        checkMailPage(DmcaActivity.class, R.string.dmca_Description, R.string.dmca_Notice);
    }

    @Test
    public void toolbarPageTakesDarkThemeAndBackArrowClosesIt() {
        // commit writes synchronously, so the value is already stored when setup builds the
        // activity and applies its theme.
        prefs.edit().putBoolean("UseDarkTheme", true).commit();
        Activity activity = Robolectric.buildActivity(ToolbarActivity.class).setup().get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(0xFF212121, ((ColorDrawable) toolbar.getBackground()).getColor());
        assertFalse(activity.isFinishing());
        backArrow(toolbar).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void splashClosesAfterThreeSeconds() {
        // Only create() runs, and the looper clock moves only through idleFor. Idling 2999 ms and
        // then 1 ms pins the delay at exactly 3000 ms: a shorter delay fails the first check, and
        // a longer one fails the second.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2999));
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void messageHandlerAdapterForwardsThenHandles() {
        List<String> seen = new ArrayList<>();
        // Handler.dispatchMessage calls the callback first and runs handleMessage only when the
        // callback returns false. So both entries appear, in this order, only if the adapter
        // forwards to the listener and then returns false.
        Handler handler = new Handler(Looper.getMainLooper(), new MessageHandlerAdapter(message -> seen.add("listener " + message.what))) {
            @Override
            public void handleMessage(Message message) {
                seen.add("handler " + message.what);
            }
        };
        handler.sendEmptyMessage(7);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("listener 7", "handler 7"), seen);
    }
}
