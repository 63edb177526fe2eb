package events;

import media.ItemId;

/** An event about one item. */
public final class Event {
    public final ItemId itemId;

    public Event(ItemId itemId) {
        this.itemId = itemId;
    }
}
