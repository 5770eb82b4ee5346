package org.jalrenor.mc.events;

/**
 * The proxy of the home JPD has changed.
 */
public enum ProxyChanged {
    INSTANCE
}
