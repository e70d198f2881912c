// Stand-in for the glnk P2P camera SDK (not served by Maven Central): only the members the app calls.
package glnk.utils;

/** An event and the time at which TaskScheduler is to run it. */
public class EventItem {

    private final BaseEvent event;
    private final long time;

    public EventItem(BaseEvent evt, long time) {
        this.event = evt;
        this.time = time;
    }

    public BaseEvent getEvent() {
        return event;
    }

    public long getTime() {
        return time;
    }
}
