package org.jalrenor.mc.monitoring.customjpdurl;

import java.net.URL;

import org.jalrenor.primitives.JpdId;

/**
 * Storage holding a single URL per JPD.
 */
public interface Repository {
    /**
     * Replace previous URL for the specified JPD.
     */
    void replace(JpdId jpdId, URL jpdUrl);
}
