/*
 * Shows one channel's schedule. onCreateView reads the channel index from the fragment arguments,
 * takes that channel's items from ScheduleActivity.scheduleGroups and binds them to the list
 * through a ChannelScheduleAdapter.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.qualefen.mobiltvplus.R;
import com.qualefen.mobiltvplus.info.ScheduleActivity;

import app.adapters.ChannelScheduleAdapter;

public class ChannelScheduleFragment extends Fragment {
	public int channelIndex;

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
		ChannelScheduleAdapter adapter;
		FragmentActivity activity = getActivity();
		View v = inflater.inflate(R.layout.fragment_schedule, viewGroup, false);
		// The index is read again from the arguments rather than taken from the field, so a
		// fragment recreated through the empty constructor still gets it. requireArguments throws
		// if no arguments were set.
		channelIndex = requireArguments().getInt("channelIndex");
		if (activity != null) {
			// get throws if channelIndex falls outside scheduleGroups. With no attached activity,
			// no adapter is set and the list stays empty.
			adapter = new ChannelScheduleAdapter(activity, ScheduleActivity.scheduleGroups.get(channelIndex).items);
			ListView lview = v.findViewById(R.id.scheduleList);
			lview.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
		return v;
	}

	/**
	 * The channel index is fixed when the fragment is constructed, kept in its arguments, and is
	 * read in onCreateView.
	 */
	public ChannelScheduleFragment(int channelIndex) {
		this.channelIndex = channelIndex;
		setArguments(new Bundle());
		getArguments().putInt("channelIndex", channelIndex);
	}

	/**
	 * The public no-argument constructor lets the framework recreate the fragment. channelIndex
	 * then stays 0 until onCreateView reads it from the saved arguments.
	 */
	public ChannelScheduleFragment() {
	}
}
