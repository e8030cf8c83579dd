/*
 * One guide entry: its start text, its programme name, and whether it is on air now.
 */
package tv.player.core.schedule;

public class ScheduleProgram {
    public String start;
    public String name;
    public boolean active;

    public ScheduleProgram(String start, String name, boolean active) {
        this.start = start;
        this.name = name;
        this.active = active;
    }
}
