/*
 * Type-keyed event bus that also serves as the subscription registry. Events published before a()
 * runs are held in queue b. a() detaches that queue under the lock and republishes its events, and
 * after that publish delivers straight to handlers. Field a maps each event class to its handlers
 * and the executor each one runs on, while c is the executor used when a subscriber names none.
 * Delivery matches only the exact class returned by event.getType().
 */
package com.google.firebase.components;

import androidx.annotation.GuardedBy;

import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

class j implements Subscriber, Publisher {
    private final Executor c;
    @GuardedBy("this")
    private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> a;
    @GuardedBy("this")
    private Queue<Event<?>> b;

    j(Executor defaultExecutor) {
        this.a = new HashMap();
        this.b = new ArrayDeque();
        this.c = defaultExecutor;
    }

    /**
     * Returns the live entry set of a ConcurrentHashMap, which callers iterate outside the lock.
     * That map's iterators are weakly consistent, so a concurrent subscribe or unsubscribe does
     * not throw ConcurrentModificationException.
     */
    private synchronized Set<Entry<EventHandler<Object>, Executor>> b(Event<?> event) {
        Map handlers = (Map)this.a.get(event.getType());
        return handlers == null ? Collections.emptySet() : handlers.entrySet();
    }

    // Delivers an event to the handler of one subscription entry.
    static void access$3100(Map.Entry entry, Event event) {
        ((EventHandler) entry.getKey()).handle(event);
    }

    // Publishes the events queued so far; later events are delivered directly.
    void a() {
        Queue queued;
        // Setting b to null inside the lock is what switches publish to direct delivery. A second
        // call finds null and does nothing.
        synchronized(this) {
            if (this.b != null) {
                queued = this.b;
                this.b = null;
            } else {
                queued = null;
            }
        }

        if (queued != null) {
            Iterator iterator = queued.iterator();

            while(iterator.hasNext()) {
                Event event = (Event)iterator.next();
                this.publish(event);
            }
        }

    }

    @Override
    public void publish(Event<?> event) {
        Preconditions.checkNotNull(event);
        // The check on b and the add share the lock with a(), so each event either joins the queue
        // before it is detached or is delivered directly.
        synchronized(this) {
            if (this.b != null) {
                this.b.add(event);
                return;
            }
        }

        Iterator iterator = this.b(event).iterator();

        while(iterator.hasNext()) {
            Entry entry = (Entry)iterator.next();
            ((Executor)entry.getValue()).execute(i.a(entry, event));
        }

    }

    @Override
    public <T> void subscribe(Class<T> type, EventHandler<? super T> handler) {
        this.subscribe(type, this.c, handler);
    }

    @Override
    public synchronized <T> void subscribe(Class<T> type, Executor executor, EventHandler<? super T> handler) {
        Preconditions.checkNotNull(type);
        Preconditions.checkNotNull(handler);
        Preconditions.checkNotNull(executor);
        // Subscribing the same handler again for a type replaces its executor rather than adding a
        // second entry.
        if (!this.a.containsKey(type)) {
            this.a.put(type, new ConcurrentHashMap());
        }

        ((ConcurrentHashMap)this.a.get(type)).put(handler, executor);
    }

    @Override
    public synchronized <T> void unsubscribe(Class<T> type, EventHandler<? super T> handler) {
        Preconditions.checkNotNull(type);
        Preconditions.checkNotNull(handler);
        if (this.a.containsKey(type)) {
            ConcurrentHashMap handlers = (ConcurrentHashMap)this.a.get(type);
            handlers.remove(handler);
            // Removing an emptied map means b(event) finds no entry for that type and returns the
            // empty set.
            if (handlers.isEmpty()) {
                this.a.remove(type);
            }
        }

    }
}
