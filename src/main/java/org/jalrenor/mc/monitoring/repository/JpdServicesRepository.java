package org.jalrenor.mc.monitoring.repository;

import org.jalrenor.primitives.JpdId;
import org.jalrenor.primitives.ServiceType;

/**
 * Provides access to the current JPDs services.
 */
public interface JpdServicesRepository {

    /**
     * True if the Jpd has services of the given type.
     */
    boolean hasServices(final JpdId jpdId, final ServiceType type);
}
