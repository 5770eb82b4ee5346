package org.jalrenor.mc.monitoring.repository;

import org.jalrenor.primitives.JpdId;

/**
 * Separate specialized Jpd repository for storing Jpd raw topology.
 */
public interface JpdRawTopologyRepository {

    /**
     * Stores the raw topology bytes of the Jpd, replacing earlier ones.
     */
    void replaceRaw(final JpdId jpdId, final byte[] rawTopology);

}
