package org.jalrenor.mc.monitoring;

import java.util.HashMap;
import java.util.Map;

import org.jalrenor.primitives.JpdId;

/**
 * A cache that holds one (last monitored) object per JPD.
 *
 * @param <T> Monitored object type
 */
public class MonitoredObjectCache<T> {
    /**
     * A plain HashMap with no locking, so callers must not use one cache from several threads at
     * once.
     */
    private final Map<JpdId, T> cache = new HashMap<>();

    /**
     * Remove JPD from the cache.
     */
    public void removeJpd(JpdId jpdId) {
        cache.remove(jpdId);
    }

    /**
     * Put the newly retrieved monitored objects in cache.
     *
     * @param jpdId     JPD ID
     * @param newObject Newly retrieved monitored object
     */
    public void put(JpdId jpdId, T newObject) {
        cache.put(jpdId, newObject);
    }

    /**
     * Indicate whether the cache contains a monitored object which equals to the newly retrieved one.
     *
     * @param jpdId     JPD ID
     * @param newObject Newly retrieved monitored object
     */
    public boolean contains(JpdId jpdId, T newObject) {
        var oldObject = cache.get(jpdId);
        // A stored null, which the publisher writes to reset an entry, reads the same as an absent
        // key: nothing is contained, so the next object for that JPD is always published.
        if (oldObject == null) {
            return false;
        }

        // Equality is decided by the stored object's equals, so a type without a value-based
        // equals makes every new object look changed.
        return oldObject.equals(newObject);
    }

    /**
     * Clear the cache entirely.
     */
    public void clear() {
        cache.clear();
    }
}
