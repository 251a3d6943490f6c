/*
 * Delivers events to the handlers registered for an event's type, and each handler runs on the
 * executor it subscribed with. Until drainPendingEvents is first called, publish only queues
 * events. The drain switches the bus to direct delivery and posts the queued events in arrival
 * order. Subscriber maps change under the bus lock, while delivery iterates a concurrent map
 * outside it.
 */
package com.google.firebase.components;

import android.support.annotation.GuardedBy;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

class EventBus implements Publisher, Subscriber {
    private final Executor executor;
    @GuardedBy("this")
    private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> subscribers =
            new HashMap<>();
    /**
     * Non-null only before the first drain; once it is null, publish delivers events at once.
     */
    @GuardedBy("this")
    private Queue<Event<?>> pendingEvents = new ArrayDeque<>();

    EventBus(Executor executor) {
        this.executor = executor;
    }

    /**
     * Returns the live entry set of the concurrent map, so publish can iterate it after the lock
     * is released while other threads subscribe or unsubscribe.
     */
    private synchronized Set<Map.Entry<EventHandler<Object>, Executor>> getSubscribers(Event<?> event) {
        ConcurrentHashMap<EventHandler<Object>, Executor> foundSubscribers = subscribers.get(event.getType());
        if (foundSubscribers == null) {
            return Collections.emptySet();
        }
        return foundSubscribers.entrySet();
    }

    final void drainPendingEvents() {
        Queue<Event<?>> toPost = null;
        synchronized (this) {
            // Swapped to null under the lock, so a second drain posts nothing and concurrent
            // publishes go straight to delivery; the posting itself happens outside the lock.
            if (pendingEvents != null) {
                toPost = pendingEvents;
                pendingEvents = null;
            }
        }
        if (toPost != null) {
            for (Event<?> event : toPost) {
                publish(event);
            }
        }
    }

    @Override
    public synchronized <T> void subscribe(Class<T> type, Executor executor, EventHandler<? super T> handler) {
        Preconditions.checkNotNull(type);
        Preconditions.checkNotNull(handler);
        Preconditions.checkNotNull(executor);
        if (!subscribers.containsKey(type)) {
            subscribers.put(type, new ConcurrentHashMap<>());
        }
        // Subscribing the same handler to the same type again replaces its executor instead of
        // adding a second entry.
        subscribers.get(type).put((EventHandler<Object>) handler, executor);
    }

    @Override
    public <T> void subscribe(Class<T> type, EventHandler<? super T> handler) {
        // Falls back to the executor the bus was constructed with.
        subscribe(type, executor, handler);
    }

    @Override
    public synchronized <T> void unsubscribe(Class<T> type, EventHandler<? super T> handler) {
        Preconditions.checkNotNull(type);
        Preconditions.checkNotNull(handler);
        if (subscribers.containsKey(type)) {
            subscribers.get(type).remove(handler);
            // Empty inner maps are dropped, so a later lookup for that type takes the empty-set
            // branch.
            if (subscribers.get(type).isEmpty()) {
                subscribers.remove(type);
            }
        }
    }

    public void publish(final Event<?> event) {
        Preconditions.checkNotNull(event);

        synchronized (this) {
            if (pendingEvents != null) {
                pendingEvents.add(event);
                return;
            }
        }

      // Handlers are looked up by the event's exact type key, and each handler is posted as a
      // separate task to its own executor.
      for (final Map.Entry<EventHandler<Object>, Executor> entry : getSubscribers(event)) {
            Executor executor = entry.getValue();
            executor.execute(() -> ((EventHandler) entry.getKey()).handle(event));
        }
    }
}
