package events;

import app.dispatch.ListenerRegistry;

import calls.SampleCall;

import collect.ItemList;

import media.ItemId;

/** Queues items and sends their events to the listeners of its registry. */
public final class EventCollector {
    public final Queue queue = new Queue();
    public final ListenerRegistry registry = new ListenerRegistry();

    /** The queued items. */
    public static final class Queue {
        public final ItemList items = new ItemList();
    }

    /** Gives the event for the item. */
    public Event eventFor(ItemId itemId) {
        return new Event(itemId);
    }

    /** Hands the event, its code and the call to each listener of the registry. */
    public void send(Event event, int code, SampleCall call) {
        for (Object listener : this.registry.listeners) {
            ((EventListener) listener).onEvent(event, code, call);
        }
    }
}
