/*
 * Runs DispatchTask against a real EventCollector whose registry holds one recording listener,
 * then checks what reached the listener. The task should send exactly one event for the last
 * queued item, with code 1006. Its SampleCall should wrap that same event and carry the position
 * and times given to the constructor.
 */
package app.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import calls.SampleCall;

import events.Event;
import events.EventCollector;
import events.EventListener;

import java.util.ArrayList;
import java.util.List;

import media.ItemId;

import org.junit.Test;

public class DispatchTaskTest {
    private final EventCollector collector = new EventCollector();
    private final List<Object[]> received = new ArrayList<>();

    {
        // The instance initializer runs before each test, so every test starts with one listener
        // writing into an empty received list.
        collector.registry.listeners.add((EventListener) (event, code, call) -> received.add(new Object[] {event, code, call}));
    }

    @Test
    public void runSendsLastQueuedItemToRegisteredListener() {
        ItemId last = new ItemId();
        collector.queue.items.add(new ItemId());
        collector.queue.items.add(last);

        new DispatchTask(new CollectorHolder(collector), 3, 40L, 90L).run();

        assertEquals(1, received.size());
        Event event = (Event) received.get(0)[0];
        SampleCall call = (SampleCall) received.get(0)[2];
        assertSame(last, event.itemId);
        // The code is fixed by the task, not by the constructor arguments, so the test pins it as
        // a literal.
        assertEquals(1006, received.get(0)[1]);
        assertSame(event, call.event);
        assertEquals(3, call.position);
        assertEquals(40L, call.startTime);
        assertEquals(90L, call.endTime);
    }

    @Test
    public void emptyQueueSendsEventWithoutItem() {
        // With nothing queued there is no last item, yet one event is still expected, carrying a
        // null item id.
        new DispatchTask(new CollectorHolder(collector), 0, 0L, 0L).run();

        assertEquals(1, received.size());
        assertNull(((Event) received.get(0)[0]).itemId);
    }
}
