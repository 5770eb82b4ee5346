package org.jalrenor.mc.monitoring.lifecycle;

import org.jalrenor.mc.clients.lifecycle.LifecycleLinkResult;
import org.jalrenor.primitives.JpdId;

/**
 * Lifecycle link storage api.
 */
public interface Repository {
    /**
     * Save lifecycle link data.
     *
     * @param jpdId          Current target of request
     * @param lifecycleLinks Lifecycle link to save
     */
    void replace(JpdId jpdId, LifecycleLinkResult lifecycleLinks);

    /**
     * Checks if target is ready for monitoring.
     */
    boolean isLifecycleLinkCapable(JpdId jpdId);
}
