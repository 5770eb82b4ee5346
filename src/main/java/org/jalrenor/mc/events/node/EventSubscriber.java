/*
 * Receives events of one class from NodeEventBus on its dispatcher thread.
 */
package org.jalrenor.mc.events.node;

public interface EventSubscriber<T> {

    void onEvent(T event);
}
