/*
 * Shows the now-on-air list in a ListView, with each row holding a channel name above its current
 * programme. source is the list handed in and items are the rows shown; they are the same list
 * until a ScheduleFilter publishes a new one. compactMode drops the time range from the second
 * line.
 */
package app.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ScheduleAdapter extends BaseAdapter {
    public Activity activity;
    // The list given by ScheduleFragment, which refills it.
    public List<ScheduleItem> source;
    // The rows shown.
    public List<ScheduleItem> items;
    public boolean compactMode;
    public Filter filter;

    public ScheduleAdapter(Activity activity, List<ScheduleItem> source, boolean compactMode) {
        this.activity = activity;
        this.source = source;
        this.items = source;
        this.compactMode = compactMode;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they follow the row, not the item, across filtering.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row is reused when one is given. simple_list_item_2 supplies the text1 and
        // text2 views looked up below.
        if (view == null)
            view = activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
        // In full mode the second line reads, for example, "20:00–21:00  Evening News", with an en
        // dash and two spaces. Compact mode shows only the programme name.
        ScheduleItem item = items.get(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(item.name);
        ((TextView) view.findViewById(android.R.id.text2)).setText(compactMode ? item.programName
                : item.start + "–" + item.end + "  " + item.programName);
        return view;
    }

    // The items of source (the adapter's source when null) whose channel or programme name
    // contains the text, ignoring case.
    public class ScheduleFilter extends Filter {
        public final List<ScheduleItem> filterSource;

        public ScheduleFilter(List<ScheduleItem> filterSource) {
            this.filterSource = filterSource;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            String text = constraint == null ? "" : constraint.toString().toLowerCase();
            List<ScheduleItem> result = new ArrayList<>();
            // A null filterSource means the adapter's source as it stands when filtering runs, so
            // refills of that list are seen by later filters. A row matches on either name, and an
            // empty text keeps every item.
            for (ScheduleItem item : filterSource != null ? filterSource : source)
                if (item.name.toLowerCase().contains(text) || item.programName.toLowerCase().contains(text))
                    result.add(item);
            FilterResults results = new FilterResults();
            results.values = result;
            results.count = result.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // A new list is swapped in rather than editing source, so the list ScheduleFragment
            // refills stays whole.
            items = (List<ScheduleItem>) results.values;
            notifyDataSetChanged();
        }
    }
}
