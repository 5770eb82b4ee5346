/*
 * Stores a JpdTopology through replace and, for a given topology, reports existing service ids
 * grouped under string keys.
 */
package org.jalrenor.mc.monitoring.repository;

import java.util.Map;
import java.util.Set;

import org.jalrenor.mc.monitoring.model.JpdTopology;
import org.jalrenor.primitives.ServiceId;

public interface JpdTopologyRepository {

    void replace(final JpdTopology topology);

    Map<String, Set<ServiceId>> existingServices(final JpdTopology topology);

}
