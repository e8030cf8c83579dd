/*
 * Shows each channel's current programme in a ListView. onCreateView builds a ScheduleAdapter over
 * this fragment's items list, then parses MainActivity.scheduleJson, which is an array of channel
 * objects each holding a nested now object. It refills items in place and runs a ScheduleFilter
 * with the stored query. The compact flag is carried in the fragment arguments, and a tapped row's
 * item is passed to MainActivity.onScheduleItemSelected.
 */
package app.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.qualefen.mobiltvplus.R;
import com.qualefen.mobiltvplus.info.MainActivity;

import app.adapters.ScheduleAdapter;
import app.adapters.ScheduleItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScheduleFragment extends BaseListFragment {
    public List<ScheduleItem> items = new ArrayList<ScheduleItem>();
    public ScheduleAdapter adapter;
    public String query = "";
    public boolean compactMode;

    @Override
    public void onFilterChanged(String filter) {
        Log.i("exportSchedule", filter);
        // The query is kept so that both onCreateView and its error path can apply it again.
        this.query = filter;
        if (adapter != null) {
            if (adapter.filter == null)
                adapter.filter = adapter.new ScheduleFilter(null);

            adapter.filter.filter(filter);
        }
    }

    /**
     * compactMode is kept in the arguments and passed on to the ScheduleAdapter created in
     * onCreateView.
     */
    public ScheduleFragment(boolean compactMode) {
        this.compactMode = compactMode;
        setArguments(new Bundle());
        getArguments().putBoolean("compactMode", compactMode);
    }

    public ScheduleFragment() {
    }

    /**
     * The tapped row is looked up by position in adapter.items. ctx must be a MainActivity, or the
     * cast throws.
     */
    public void onScheduleItemClick(Activity ctx, AdapterView<?> parent, View view, int position, long id) {
        ((MainActivity) ctx).onScheduleItemSelected(adapter.items.get(position));
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        Activity activity = getActivity();
        View v = inflater.inflate(R.layout.fragment_schedule, viewGroup, false);
        if (activity != null) {
            TextView textView = v.findViewById(R.id.scheduleListEmpty);
            // The flag is read from the arguments, because a fragment recreated through the empty
            // constructor has compactMode false until this point.
            this.compactMode = requireArguments().getBoolean("compactMode");
            this.adapter = new ScheduleAdapter(activity, items, this.compactMode);
	        ListView listView = v.findViewById(R.id.scheduleList);
            listView.setAdapter(this.adapter);
            listView.setEmptyView(textView);
            listView.setOnItemClickListener((parent, view, position, id)
                    -> onScheduleItemClick(activity, parent, view, position, id));
	        try {
    			// Parsing is skipped for an empty string and for the literal "error", which leaves
    			// items as they were.
    			if(!MainActivity.scheduleJson.equals("") && !MainActivity.scheduleJson.equals("error")) {
    				JSONArray root = new JSONArray(MainActivity.scheduleJson);
                    // items is cleared in place rather than replaced, because the adapter was
                    // built on this same list object.
                    items.clear();
                    for (int i = 0; i < root.length(); i++) {
                        JSONObject obj = root.getJSONObject(i);
                        JSONObject now = obj.getJSONObject("now");
                        // Each element needs id, name and logo, plus a now object with name,
                        // start, end and duration. getJSONObject and getString throw when any of
                        // these is missing.
                        items.add(new ScheduleItem(
                                obj.getString("id"),
                                obj.getString("name"),
                                obj.getString("logo"),
                                now.getString("name"),
                                now.getString("start"),
				                now.getString("end"),
                                now.getString("duration")));
                    }
                    // The filter is created once and then rerun with the stored query over the
                    // refreshed items.
                    if (this.adapter.filter == null)
                        this.adapter.filter = adapter.new ScheduleFilter(null);

                    this.adapter.filter.filter(this.query);
                }
			}
			catch(Exception ex) {
                // On any failure, including malformed JSON, onFilterChanged still reruns the
                // filter over whatever items were added before the error.
                ex.printStackTrace();
                onFilterChanged(this.query);
			}
        }
        return v;
    }
}
