/*
 * Main screen. onCreate applies the saved theme, loads the saved favourite order and schedule JSON
 * into static fields, and fetches the channel list on a background thread. onMediaLoaded then runs
 * on the main thread, turns the JSON into favorites, and only then attaches the four pages to the
 * pager and tabs. The search view sends each text change and each submit to every page, and row
 * selections open ScheduleActivity. Settings items save a flag in the DB preferences and relaunch
 * this activity, so the theme and layout are read afresh.
 */
package com.qualefen.mobiltvplus.info;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.qualefen.mobiltvplus.R;
import com.google.android.material.tabs.TabLayout;

import app.adapters.ScheduleItem;
import app.fragments.BaseListFragment;
import app.fragments.FavoriteItem;
import app.fragments.FavoritesFragment;
import app.fragments.LayoutFragment;
import app.fragments.MediaFragment;
import app.fragments.ScheduleFragment;

import tv.player.core.util.AppUtils;
import tv.player.core.util.HttpClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    // Every channel, the channel ids in the user's order, and the stored ScheduleData.
    public static List<FavoriteItem> favorites = new ArrayList<>();
    public static List<String> favoriteOrder = new ArrayList<>();
    public static String scheduleJson = "";

    /**
     * Set in onCreate before anything reads it; the menu and the fetch thread both use it.
     */
    public SharedPreferences prefs;
    /**
     * Created with the activity and handed to the pager by index, so index 0 is the channels page.
     * The search loops reach every page, displayed or not.
     */
    public final BaseListFragment[] pages = {new MediaFragment(), new FavoritesFragment(), new ScheduleFragment(false), new LayoutFragment()};
    /**
     * Parallel to pages: pageTitles[i] is the tab text for pages[i].
     */
    public final int[] pageTitles = {R.string.main_Channels, R.string.main_Favorites, R.string.main_NowOnAir, R.string.main_Info};

    public void onMediaLoaded(String jsonData) {
        // The fetch can finish after the screen was left or relaunched by a setting; a finishing
        // activity must not touch its views.
        if (isFinishing())
            return;

        findViewById(R.id.progressBar).setVisibility(View.GONE);

        // A fresh list on every load, so an empty or failed response leaves no channels rather
        // than stale ones.
        favorites = new ArrayList<>();
        // decodeResponse turns network and decoding failures into "" or "error", and neither is
        // parsed.
        if (!jsonData.equals("") &&
                !jsonData.equals("error")) {
            // A malformed array, or a channel missing id or name, stops parsing at that point.
            // Channels added before it are kept.
            try {
                JSONArray channels = new JSONArray(jsonData);
                for (int i = 0; i < channels.length(); i = i + 1) {
                    JSONObject channel = channels.getJSONObject(i);
                    favorites.add(new FavoriteItem(channel.getString("id"), channel.getString("name")));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The pages build their adapters from favorites, so they are set up only now.
        ViewPager viewPager = findViewById(R.id.pager);
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the page on screen reaches the resumed
        // state.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(pageTitles[position]);
            }
        });
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        // Builds one tab per page from getPageTitle and keeps tab and page selection in step.
        tabLayout.setupWithViewPager(viewPager);
    }

    public void onMediaItemSelected(FavoriteItem item) {
        // Row clicks from both kinds of list end in openSchedule, and only the id and name travel
        // on.
        openSchedule(item.id, item.name);
    }

    public void onScheduleItemSelected(ScheduleItem item) {
        openSchedule(item.id, item.name);
    }

    public void openSchedule(String mediaNo, String mediaName) {
        Intent intent = new Intent(this, ScheduleActivity.class);
        // ScheduleActivity receives the channel id as MediaNo and its display name as MediaName.
        intent.putExtra("MediaNo", mediaNo);
        intent.putExtra("MediaName", mediaName);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Built in code and added as the menu's first item, a position AppTest.search relies on.
        SearchView searchView = new SearchView(this);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String text) {
                // Every keystroke filters all pages at once.
                for (BaseListFragment page : pages)
                    page.onFilterChanged(text);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submits go through a separate callback from typing, so a page can treat a
                // submitted query differently from live text.
                for (BaseListFragment page : pages)
                    page.onQueryChanged(query);
                return true;
            }
        });
        // The menu order is search 0, contact 1, DMCA notice 2, grid view 3, dark theme 4; the
        // tests tap items by these indices.
        menu.add(R.string.main_Search).setActionView(searchView).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(R.string.contact_Us).setIntent(new Intent(this, ContactActivity.class));
        menu.add(R.string.dmca_Notice).setIntent(new Intent(this, DmcaActivity.class));
        // These defaults must match those used wherever the settings are read; onCreate reads
        // UseDarkTheme with false.
        addSetting(menu, R.string.main_UseGridView, "UseGridView", true);
        addSetting(menu, R.string.main_UseDarkTheme, "UseDarkTheme", false);
        return true;
    }

    // A checkable item that saves the setting and restarts the main screen.
    public void addSetting(Menu menu, int title, String key, boolean defaultValue) {
        menu.add(title).setCheckable(true).setChecked(prefs.getBoolean(key, defaultValue)).setOnMenuItemClickListener(item -> {
            // The stored value is the opposite of the current check mark. The mark itself is left
            // alone because the screen is rebuilt.
            prefs.edit().putBoolean(key, !item.isChecked()).apply();
            // Starting a new MainActivity and finishing this one rebuilds the theme, pages and
            // menu from the saved value.
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return true;
        });
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(null);

        prefs = getSharedPreferences("DB", MODE_PRIVATE);
        boolean darkTheme = prefs.getBoolean("UseDarkTheme", false);

        // setTheme must come before setContentView to affect the inflated views.
        if (darkTheme)
            setTheme(R.style.BlackTheme);

        setContentView(R.layout.activity_tabs);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // TextUtils.split of "" gives an empty array, so with no saved order favoriteOrder starts
        // empty. Copying into an ArrayList keeps it growable.
        favoriteOrder = new ArrayList<>(Arrays.asList(TextUtils.split(prefs.getString("FavoriteOrder", ""), ",")));
        scheduleJson = prefs.getString("ScheduleData", "");

        // The request blocks, so it runs off the main thread. An unset MediaServerUrl is not a
        // valid URL, so HttpClient returns "error".
        Thread thread = new Thread(() -> {
            String jsonData = AppUtils.decodeResponse(new HttpClient().request(prefs.getString("MediaServerUrl", ""),
                    null, null, AppUtils.buildHeaders(this, prefs)));

            // Views and fragments may only be touched on the main thread, so the result is posted
            // back there.
            runOnUiThread(() -> {
                onMediaLoaded(jsonData);
            });
        });
        thread.start();
    }

}
