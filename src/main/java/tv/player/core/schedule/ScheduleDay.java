/*
 * Wraps one day's list of ScheduleProgram entries as a single value.
 */
package tv.player.core.schedule;

import java.util.List;

public class ScheduleDay {
    public List<ScheduleProgram> items;

    public ScheduleDay(List<ScheduleProgram> items) {
        this.items = items;
    }
}
