/*
 * Pager adapter for a channel's guide. It creates a fresh ChannelScheduleFragment for each day
 * index, with the page count fixed at construction.
 */
package tv.player.core.schedule;

import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.fragments.ChannelScheduleFragment;

// One page a day: page i shows ScheduleActivity.scheduleGroups.get(i).
public class SchedulePagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Read by the pager through getCount; a later change takes effect only after
     * notifyDataSetChanged.
     */
    public int count;

    public SchedulePagerAdapter(FragmentManager fragmentManager, int count) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.count = count;
    }

    @Override
    public Fragment getItem(int position) {
        // The fragment gets only its day index, so each call makes a new page with no saved state.
        return new ChannelScheduleFragment(position);
    }

    // ScheduleActivity restores no page: each is made anew from the data fetched again.
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public int getCount() {
        return count;
    }
}
