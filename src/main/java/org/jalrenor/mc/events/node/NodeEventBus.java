package org.jalrenor.mc.events.node;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lombok.extern.slf4j.Slf4j;

/**
 * Events of this MC node. Delivery is asynchronous, in submission order, on one dispatcher thread, to the
 * subscribers of the event's class; a subscriber's exception is logged and delivery goes on.
 */
@Slf4j
public class NodeEventBus {

    private final Map<Class<?>, List<EventSubscriber<?>>> subscribers = new ConcurrentHashMap<>();
    private final ExecutorService dispatcher = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "Node-Event-Bus");
        thread.setDaemon(true);
        return thread;
    });

    public <T> void subscribe(Class<T> eventClass, EventSubscriber<T> subscriber) {
        subscribers.computeIfAbsent(eventClass, key -> new CopyOnWriteArrayList<>()).add(subscriber);
    }

    public void submit(Object event) {
        dispatcher.execute(() -> deliver(event));
    }

    @SuppressWarnings("unchecked")
    private void deliver(Object event) {
        for (EventSubscriber<?> subscriber : subscribers.getOrDefault(event.getClass(), List.of())) {
            try {
                ((EventSubscriber<Object>) subscriber).onEvent(event);
            } catch (RuntimeException e) {
                log.warn("Subscriber of {} failed", event.getClass().getSimpleName(), e);
            }
        }
    }
}
