/*
 * Adapts one day's ScheduleProgram list to a list view using the platform's single-text row
 * layout, then rewrites each row's text and typeface itself.
 */
package app.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import tv.player.core.schedule.ScheduleProgram;

import java.util.List;

// A row per programme with its start and name; the one on air is bold.
public class ChannelScheduleAdapter extends ArrayAdapter<ScheduleProgram> {

    public ChannelScheduleAdapter(Activity activity, List<ScheduleProgram> programs) {
        super(activity, android.R.layout.simple_list_item_1, programs);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The superclass inflates or recycles the simple_list_item_1 row, whose root is a
        // TextView. Both text and typeface are then overwritten, so a recycled bold row never
        // keeps its bold for a programme that is not on air.
        TextView view = (TextView) super.getView(position, convertView, parent);
        ScheduleProgram program = getItem(position);
        view.setText(program.start + "  " + program.name);
        view.setTypeface(null, program.active ? Typeface.BOLD : Typeface.NORMAL);
        return view;
    }
}
