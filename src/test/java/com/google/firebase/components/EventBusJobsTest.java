package com.google.firebase.components;

import static org.junit.Assert.*;

import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/** The event bus j queues events until a(), then hands each to the handlers of its type on their executors. */
public class EventBusJobsTest {

    @Test
    public void eventsQueuedUntilEnabledThenDeliveredPerTypeAndExecutor() {
        List<String> log = new ArrayList<>();
        List<Runnable> later = new ArrayList<>();
        Executor direct = Runnable::run;
        j bus = new j(direct);
        EventHandler<Object> strings = e -> log.add("s:" + e.getPayload());
        EventHandler<Object> numbers = e -> log.add("n:" + e.getPayload());
        bus.subscribe(String.class, strings);
        bus.subscribe(Integer.class, later::add, numbers);

        bus.publish(new Event<>(String.class, "a"));
        bus.publish(new Event<>(Integer.class, 1));
        assertTrue(log.isEmpty());
        bus.a();
        assertEquals(List.of("s:a"), log);
        later.forEach(Runnable::run);
        assertEquals(List.of("s:a", "n:1"), log);

        bus.unsubscribe(String.class, strings);
        bus.publish(new Event<>(String.class, "b"));
        bus.publish(new Event<>(Long.class, 2L));
        assertEquals(2, log.size());
        assertThrows(NullPointerException.class, () -> bus.publish(null));
    }
}
