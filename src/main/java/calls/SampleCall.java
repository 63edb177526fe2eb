package calls;

import events.Event;

/** An event with the position and the start and end times of a sample. */
public final class SampleCall {
    public final Event event;
    public final int position;
    public final long startTime;
    public final long endTime;

    public SampleCall(Event event, int position, long startTime, long endTime) {
        this.event = event;
        this.position = position;
        this.startTime = startTime;
        this.endTime = endTime;
    }
}
