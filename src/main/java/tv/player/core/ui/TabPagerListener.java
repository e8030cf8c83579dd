/*
 * Ties a TabLayout to a ViewPager in one direction only. Tab positions are taken as page indices,
 * so tabs and pages must be in the same order. Reselecting or leaving a tab does nothing.
 */
package tv.player.core.ui;

import android.app.Activity;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

// A selected tab shows its page.
public class TabPagerListener implements TabLayout.OnTabSelectedListener {
    public ViewPager viewPager;

    public TabPagerListener(Activity activity, ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
