package org.jalrenor.mc.monitoring.version;

import org.jalrenor.primitives.JpdId;
import org.jalrenor.primitives.Version;

/**
 * Holds one version per JPD. Each replace overwrites the previous one.
 */
public interface Repository {

    /**
     * Insert or update version for provided JPD
     *
     * @param jpdId  ID of the Jpd to save data for
     * @param version version to save
     */
    void replace(JpdId jpdId, Version version);
}
