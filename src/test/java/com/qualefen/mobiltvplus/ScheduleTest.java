/*
 * Tests the schedule screens against the schedule data that launch() leaves in prefs. The first
 * test finds the on-air list in the main screen's third tab and checks its rows against the stored
 * ScheduleData. It then filters the list by search and opens the guide from a row. openGuide,
 * shown and page let the guide tests open ScheduleActivity for one channel, wait until it has
 * loaded, and read a day's rows as one string. The guide tests then check tabs, pager, recreation
 * and the error case.
 */
package com.qualefen.mobiltvplus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.qualefen.mobiltvplus.info.MainActivity;
import com.qualefen.mobiltvplus.info.ScheduleActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.fragments.ScheduleFragment;

public class ScheduleTest extends AppTest {

    @Test
    public void nowOnAirListsChannelsAndOpensTheGuide() throws Exception {
        MainActivity main = showMain(launch());
        main.<TabLayout>findViewById(R.id.tab_layout).getTabAt(2).select();
        ScheduleFragment onAir = (ScheduleFragment) main.pages[2];
        // The list loads in the background, so this polls until the adapter exists and holds the
        // three rows the test expects.
        waitFor(() -> onAir.adapter != null && onAir.adapter.getCount() == 3);
        String programme = new JSONArray(prefs.getString("ScheduleData", "")).getJSONObject(1).getJSONObject("now").getString("name");
        assertEquals(programme, onAir.adapter.items.get(1).programName);

        // Upper-case "SPORT" must still match the channel "Sport Live", so the filter has to
        // ignore case.
        search(main).setQuery("SPORT", false);
        waitFor(() -> onAir.adapter.getCount() == 1);
        ((ListView) onAir.getView().findViewById(R.id.scheduleList)).performItemClick(null, 0, 0);
        Intent guide = shadowOf(main).getNextStartedActivity();
        assertEquals("2", guide.getStringExtra("MediaNo"));
        assertEquals("Sport Live", guide.getStringExtra("MediaName"));
    }

    ActivityController<ScheduleActivity> openGuide(String mediaNo) throws Exception {
        // launch() comes first so the device is registered; the server answers a channel's
        // schedule only for a known device number and hash.
        launch();
        Intent intent = new Intent(context, ScheduleActivity.class).putExtra("MediaNo", mediaNo).putExtra("MediaName", "News 24");
        return shown(Robolectric.buildActivity(ScheduleActivity.class, intent).setup());
    }

    static ActivityController<ScheduleActivity> shown(ActivityController<ScheduleActivity> guide) throws Exception {
        // The progress bar going away marks the end of loading, on success and on error alike.
        waitFor(() -> guide.get().findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return guide;
    }

    /** A day's page: its rows, the one on air (bold) marked with a star. */
    static String page(ViewPager pager, int day) {
        ListView list = ((Fragment) pager.getAdapter().instantiateItem(pager, day)).getView().findViewById(R.id.scheduleList);
        StringBuilder rows = new StringBuilder();
        for (int row = 0; row < list.getAdapter().getCount(); row++) {
            TextView view = (TextView) list.getAdapter().getView(row, null, list);
            // A bold row "06:00  Morning Report" becomes "*06:00  Morning Report,"; every row, the
            // last one too, ends with a comma.
            rows.append(view.getTypeface() != null && view.getTypeface().getStyle() == Typeface.BOLD ? "*" : "").append(view.getText()).append(',');
        }
        return rows.toString();
    }

    @Test
    public void guideShowsEachDayWithTheProgrammeOnAir() throws Exception {
        ActivityController<ScheduleActivity> controller = openGuide("1");
        ScheduleActivity guide = controller.get();
        TabLayout tabs = guide.tabLayout;
        assertEquals("News 24", guide.getTitle());
        assertEquals("Yesterday", tabs.getTabAt(0).getText());
        assertEquals("Tomorrow", tabs.getTabAt(2).getText());
        assertEquals(1, tabs.getSelectedTabPosition());
        ViewPager pager = guide.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        String day = "00:00  Night News,06:00  Morning Report,12:00  Midday Headlines,18:00  Evening News,";
        JSONObject now = new JSONArray(prefs.getString("ScheduleData", "")).getJSONObject(0).getJSONObject("now");
        // Rows read start, two spaces, name, so this string picks out the one row that must be
        // starred, and only on today's page.
        String onAir = now.getString("start") + "  " + now.getString("name");
        assertEquals(day, page(pager, 0));
        assertEquals(day.replace(onAir, "*" + onAir), page(pager, 1));
        assertEquals(day, page(pager, 2));

        tabs.getTabAt(0).select();
        assertEquals(0, pager.getCurrentItem());
        pager.setCurrentItem(2);
        assertEquals(2, tabs.getSelectedTabPosition());

        // Recreated as the system does after the process was killed.
        ScheduleActivity.scheduleGroups.clear();
        // With the static cache cleared, the recreated guide must load again before its third day
        // can show the same rows.
        guide = shown(controller.recreate()).get();
        assertEquals(day, page(guide.findViewById(R.id.pager), 2));
        backArrow(guide.findViewById(R.id.toolbar)).performClick();
        assertTrue(guide.isFinishing());
    }

    @Test
    public void guideErrorShowsNoTabs() throws Exception {
        // No channel has number 99, so the server answers "error" and the guide builds no day
        // tabs.
        assertEquals(0, openGuide("99").get().tabLayout.getTabCount());
    }
}
