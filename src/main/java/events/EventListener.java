package events;

import calls.SampleCall;

/** Receives what an EventCollector sends. */
public interface EventListener {
    void onEvent(Event event, int code, SampleCall call);
}
