/*
 * Converts a monitoring-model JPD service node into the persistence ServiceNode, copying its
 * service id, node id and state. Each conversion returns null for null input. The service-id and
 * node-id conversions go through other map overloads of the mapper interface, chosen by argument
 * type.
 */
package org.jalrenor.mc.jdbc.repositories;

public class JpdServiceNodeMapperImpl implements JpdServiceNodeMapper {

    @Override
    public ServiceNode map(org.jalrenor.mc.monitoring.model.JpdServiceNode jpdServiceNode) {
        if (jpdServiceNode == null) {
            return null;
        }

        ServiceNode.ServiceNodeBuilder serviceNode = ServiceNode.builder();

        serviceNode.serviceIdRef(map(jpdServiceNode.getServiceId()));
        serviceNode.nodeId(map(jpdServiceNode.getNodeId()));
        serviceNode.state(map(jpdServiceNode.getState()));

        return serviceNode.build();
    }

    @Override
    public ServiceNodeState map(org.jalrenor.mc.monitoring.model.JpdServiceNode.State state) {
        if (state == null) {
            return null;
        }

        ServiceNodeState serviceNodeState;

        switch (state) {
            case ONLINE: serviceNodeState = ServiceNodeState.ONLINE;
                break;
            case OFFLINE: serviceNodeState = ServiceNodeState.OFFLINE;
                break;
            // Only ONLINE and OFFLINE are translated. Any other model constant fails here instead
            // of being stored as null, so a new constant in the model enum needs its own case.
            default: throw new IllegalArgumentException("Unexpected enum constant: " + state);
        }

        return serviceNodeState;
    }
}
