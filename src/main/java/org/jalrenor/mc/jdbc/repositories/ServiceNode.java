/*
 * One node row; serviceIdRef holds the serviceId of the Service the node belongs to.
 */
package org.jalrenor.mc.jdbc.repositories;

import lombok.Builder;
import lombok.Value;

/**
 * A row of mc_service_node.
 */
@Value
@Builder
public class ServiceNode {
    Long id;
    String serviceIdRef;
    String nodeId;
    ServiceNodeState state;
}
