/*
 * Immutable event that carries a non-null JPD topology.
 */
package org.jalrenor.mc.monitoring.model;

import lombok.NonNull;
import lombok.Value;

@Value
public class JpdRawTopologyChanged {
    @NonNull
    JpdTopology jpdTopology;
}
