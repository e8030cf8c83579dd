/*
 * A plain holder for one now-on-air row. ScheduleAdapter shows name and programName, plus start
 * and end unless it is in compact mode.
 */
package app.adapters;

// A channel with the programme on air now.
public class ScheduleItem {
    /**
     * MainActivity passes this on as the MediaNo extra when the row opens a channel's guide.
     */
    public String id;
    public String name;
    public String logo;
    public String programName;
    public String start;
    public String end;
    public String duration;

    public ScheduleItem(String id, String name, String logo, String programName, String start, String end, String duration) {
        this.id = id;
        this.name = name;
        this.logo = logo;
        this.programName = programName;
        this.start = start;
        this.end = end;
        this.duration = duration;
    }
}
