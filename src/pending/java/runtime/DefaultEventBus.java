/*
 * Delivers events to subscribers registered per event class, each subscriber running on its own
 * executor. Until drainPendingEvents is first called, publish only queues events. Draining
 * switches the bus to direct dispatch and replays the queue in order. Registration changes and the
 * queue switch happen under the instance lock, while dispatch iterates a concurrent map outside
 * it.
 */
package runtime;

import events.Event;
import events.EventBus;
import events.EventPublisher;
import events.Subscriber;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

class DefaultEventBus implements EventBus, EventPublisher {

    /**
     * Lookup uses event.getType() exactly, so a subscriber to a supertype gets no subtype events.
     * The inner maps are concurrent so publish can iterate them without holding the lock.
     */
    private final Map<Class<?>, ConcurrentHashMap<Subscriber<Object>, Executor>> subscribers =
            new HashMap<>();

    /**
     * Non-null while the bus is still buffering; drainPendingEvents sets it to null for good.
     */
    private Queue<Event<?>> pendingEvents = new ArrayDeque<>();

    private final Executor executor;

    DefaultEventBus(Executor executor) {
        this.executor = executor;
    }

    private synchronized Set<Map.Entry<Subscriber<Object>, Executor>> subscribersOf(Event<?> event) {
        Map<Subscriber<Object>, Executor> foundSubscribers = subscribers.get(event.getType());
        if (foundSubscribers == null) {
            return Collections.emptySet();
        }
        // Returns the live entry view, not a copy, so a registration made during a publish may or
        // may not be seen by that publish.
        return foundSubscribers.entrySet();
    }

    @Override
    public synchronized <T> void register(
            Class<T> type, Executor executor, Subscriber<? super T> subscriber) {
        Preconditions.checkNotNull(type);
        Preconditions.checkNotNull(subscriber);
        Preconditions.checkNotNull(executor);

        if (!subscribers.containsKey(type)) {
            subscribers.put(type, new ConcurrentHashMap<Subscriber<Object>, Executor>());
        }
        // Registering the same subscriber again for a type replaces its executor rather than
        // adding a second delivery.
        subscribers.get(type).put((Subscriber<Object>) subscriber, executor);
    }

    @Override
    public void publish(final Event<?> event) {
        Preconditions.checkNotNull(event);
        
        synchronized (this) {
            // The null check and the enqueue share the lock with the swap in drainPendingEvents,
            // so no event lands in a queue that has already been taken.
            if (pendingEvents != null) {
                pendingEvents.add(event);
                return;
            }
        }

        final Set<Map.Entry<Subscriber<Object>, Executor>> eventSubscribers = subscribersOf(event);
        for (final Map.Entry<Subscriber<Object>, Executor> entry : eventSubscribers) {
            // Each subscriber gets the event through its own executor, so delivery order across
            // subscribers depends on those executors.
            entry.getValue().execute(() -> dispatchEvent(entry, event));
        }
    }

    @Override
    public synchronized <T> void unregister(Class<T> type, Subscriber<? super T> subscriber) {
        Preconditions.checkNotNull(type);
        Preconditions.checkNotNull(subscriber);
        if (!subscribers.containsKey(type)) {
            return;
        }
        ConcurrentHashMap<Subscriber<Object>, Executor> subscribersForType = subscribers.get(type);
        subscribersForType.remove(subscriber);
        // An emptied type entry is dropped, so subscribersOf falls back to the empty set.
        if (subscribersForType.isEmpty()) {
            subscribers.remove(type);
        }
    }

    /**
     * Idempotent method.
     */
    void drainPendingEvents() {
        Queue<Event<?>> pendingEventDeque = null;
        synchronized (this) {
            if (pendingEvents != null) {
                pendingEventDeque = pendingEvents;
                // The queue is taken under the lock and replayed outside it, and each replayed
                // publish now dispatches directly. Events published by other threads after the
                // swap also go straight to dispatch and can reach subscribers before queued ones.
                pendingEvents = null;
            }
        }
        if (pendingEventDeque != null) {
            for (Event<?> pendingEvent : pendingEventDeque) {
                publish(pendingEvent);
            }
        }
    }

    private static void dispatchEvent(Map.Entry<Subscriber<Object>, ?> entry, Event event) {
        entry.getKey().handle(event);
    }

    @Override
    public <T> void subscribe(Class<T> type, Subscriber<? super T> subscriber) {
        // Uses the executor given to the constructor.
        register(type, executor, subscriber);
    }
}
