package com.google.firebase.components;

import com.google.firebase.events.Event;

import java.util.Map;

/**
 * Stands in for the Firebase components library's delivery task (the sibling of j that is not in
 * the repo): runs one subscription entry's handler for one event.
 */
final class i implements Runnable {
    private final Map.Entry a;
    private final Event b;

    private i(Map.Entry entry, Event event) {
        this.a = entry;
        this.b = event;
    }

    static Runnable a(Map.Entry entry, Event event) {
        return new i(entry, event);
    }

    @Override
    public void run() {
        j.access$3100(a, b);
    }
}
