/*
 * Fetches a program schedule for one media item on a background thread and shows it as one
 * scrollable tab per day, with a pager below. onCreate reads MediaNo and MediaName from the
 * launching intent, starts the request and posts the decoded reply to the UI thread. There,
 * onScheduleLoaded builds the tabs, fills scheduleGroups and links the pager and the tabs in both
 * directions.
 */
package com.qualefen.mobiltvplus.info;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.qualefen.mobiltvplus.R;
import com.google.android.material.tabs.TabLayout;

import androidx.appcompat.app.AppCompatActivity;

import tv.player.core.schedule.ScheduleDay;
import tv.player.core.schedule.SchedulePagerAdapter;
import tv.player.core.schedule.ScheduleProgram;
import tv.player.core.ui.TabPagerListener;
import tv.player.core.util.AppUtils;
import tv.player.core.util.HttpClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScheduleActivity extends AppCompatActivity {

    /**
     * This list is static, so it is shared by every instance of this screen and outlives it. Each
     * parsed reply clears it first, then adds one ScheduleDay per day in the same order as the
     * tabs.
     */
    public static List<ScheduleDay> scheduleGroups = new ArrayList<>();
    /**
     * Index of the last day marked active in the reply. It stays 0 when no day is active or the
     * reply could not be used.
     */
    public int activeTabIndex = 0;
    public SharedPreferences prefs;
    public TabLayout tabLayout;

    public void onScheduleLoaded(ProgressBar progressBar, String jsonData) {
        // The reply can arrive after the user has left the screen. Returning here avoids changing
        // views of an activity that is closing.
        if (isFinishing())
            return;

        progressBar.setVisibility(View.GONE);

        // An empty string or "error" is treated as no data and is not parsed. The tab selection at
        // the end still runs.
        if (!jsonData.equals("") &&
                !jsonData.equals("error")) {
            try {
                scheduleGroups.clear();

                JSONArray days = new JSONObject(jsonData).
                        getJSONArray("schedule");

                for (int i = 0; i < days.length(); i = i + 1) {
                    JSONObject dayObject = days.getJSONObject(i);

                    TabLayout.Tab newTab = tabLayout.newTab();
                    // Placeholders in a day name are replaced by localized words. For example,
                    // "{today}" becomes the schedule_Today string.
                    newTab.setText(dayObject.getString("name").
                            replace("{yesterday}", getString(R.string.schedule_Yesterday)).
                            replace("{today}", getString(R.string.schedule_Today)).
                            replace("{tomorrow}", getString(R.string.schedule_Tomorrow)));
                    // Only the first tab added is selected on insertion. The final choice comes
                    // after the loop.
                    tabLayout.addTab(newTab, tabLayout.getTabCount() == 0);

                    ArrayList<ScheduleProgram> programs = new ArrayList<>();

                    // When several days are flagged active, the last one wins.
                    if (dayObject.getBoolean("active"))
                        activeTabIndex = i;

                    JSONArray programArray = dayObject.getJSONArray("program");

                    for (int ii = 0; ii < programArray.length(); ii = ii + 1) {
                        JSONObject programObject = programArray.getJSONObject(ii);

                        programs.add(new ScheduleProgram(programObject.getString("start"), programObject.getString("name"), programObject.getBoolean("active")));
                    }
                    scheduleGroups.add(new ScheduleDay(programs));
                }

                SchedulePagerAdapter pagerAdapter =
                        new SchedulePagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());

                ViewPager viewPager = findViewById(R.id.pager);
                viewPager.setAdapter(pagerAdapter);
                // This listener moves the tab highlight when a page is swiped. The
                // TabPagerListener below handles the other direction.
                viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

                // addOnTabSelectedListener registers the tab listener only once
                TabPagerListener tabListener = new TabPagerListener(this, viewPager);
                tabLayout.addOnTabSelectedListener(tabListener);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Runs even on a failed or partial parse. It selects the active day, or index 0 when none
        // was flagged.
        AppUtils.selectTab(tabLayout, activeTabIndex);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(null);

        prefs = getSharedPreferences("DB", MODE_PRIVATE);
        boolean darkTheme = prefs.getBoolean("UseDarkTheme", false);

        if (darkTheme)
            setTheme(R.style.BlackTheme);

        setContentView(R.layout.activity_tabs);

        Intent intent = getIntent();
        String mediaNo = intent.getStringExtra("MediaNo");
        String mediaName = intent.getStringExtra("MediaName");

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.baseline_arrow_back_white_24);
        setSupportActionBar(toolbar);
        setTitle(mediaName);
        toolbar.setNavigationOnClickListener(view -> {
            finish();
        });

        ProgressBar progressBar = findViewById(R.id.progressBar);
        tabLayout = findViewById(R.id.tab_layout);
        tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        // The network call stays off the main thread. Only a reply holding data is decoded, and it
        // is then handed to the UI thread, since views may only be changed there.
        Thread thread = new Thread(() -> {
            String jsonData = new HttpClient().request("https://www." + getString(R.string.app_host) + "/epg/get.php?mediaNo=" + mediaNo,
                    null, null, AppUtils.buildHeaders(this, prefs));

            if (!jsonData.equals("") &&
                    !jsonData.equals("error"))
                jsonData = AppUtils.decodeResponse(jsonData);

            // Lambdas can capture only effectively final locals, so the reassigned jsonData is
            // copied before it is posted.
            String finalJsonData = jsonData;
            runOnUiThread(() -> {
                onScheduleLoaded(progressBar, finalJsonData);
            });
        });
        thread.start();
    }

}
