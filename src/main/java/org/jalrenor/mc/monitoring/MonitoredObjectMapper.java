package org.jalrenor.mc.monitoring;

import org.jalrenor.mc.monitoring.model.Jpd;

/**
 * Map objects retrieved by the request executor into the one to be published in the monitored object configuration.
 *
 * @param <E> Type of objects retrieved by the request executor
 * @param <I> Type of objects that are published in the topology
 */
@FunctionalInterface
public interface MonitoredObjectMapper<E, I> {

    /**
     * Map freshly retrieved objects into publishable ones.
     */
    I map(E object, Jpd jpd);

}
