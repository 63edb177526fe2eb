/*
 * Holds a position and a start and end time fixed at construction. The owner's collector is read
 * only when run, so the queue's last item is taken at run time.
 */
package app.dispatch;

import calls.SampleCall;

import collect.ListUtil;

import events.Event;
import events.EventCollector;

import media.ItemId;

/**
 * A runnable that sends event 1006 for the last queued item through the owner's collector.
 */
public final class DispatchTask implements Runnable {
    public final CollectorHolder owner;
    public final int position;
    public final long startTime;
    public final long endTime;

    public DispatchTask(CollectorHolder owner, int position, long startTime, long endTime) {
        this.owner = owner;
        this.position = position;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public final void run() {
        EventCollector collector = this.owner.collector;
        // An empty queue yields a null item id, which is passed to eventFor unchanged.
        ItemId itemId = collector.queue.items.isEmpty() ? null : (ItemId) ListUtil.last(collector.queue.items);
        Event event = collector.eventFor(itemId);
        collector.send(event, 1006, new SampleCall(event, this.position, this.startTime, this.endTime));
    }
}
