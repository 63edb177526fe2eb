package app.dispatch;

import events.EventCollector;

/** Holds the collector that a DispatchTask sends through. */
public final class CollectorHolder {
    public final EventCollector collector;

    public CollectorHolder(EventCollector collector) {
        this.collector = collector;
    }
}
