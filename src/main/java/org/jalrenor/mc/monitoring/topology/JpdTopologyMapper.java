/*
 * MapStruct mapper turning a polled Topology plus its Jpd into a JpdTopology, with each Service
 * becoming a JpdServiceNode. The helper methods wrap string ids into ServiceId and NodeId and fold
 * service state into ONLINE or OFFLINE, and the implementation calls them for each service.
 */
package org.jalrenor.mc.monitoring.topology;

import org.jalrenor.mc.clients.topology.Service;
import org.jalrenor.mc.clients.topology.Topology;
import org.jalrenor.mc.monitoring.model.Jpd;
import org.jalrenor.mc.monitoring.model.JpdServiceNode;
import org.jalrenor.mc.monitoring.model.JpdTopology;
import org.jalrenor.primitives.NodeId;
import org.jalrenor.primitives.ServiceId;
import org.mapstruct.CollectionMappingStrategy;
import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.ReportingPolicy;

/**
 * Because unmapped targets break the build, adding a property to JpdTopology or JpdServiceNode
 * requires a matching mapping here.
 */
@Mapper(
    collectionMappingStrategy = CollectionMappingStrategy.ADDER_PREFERRED,
    unmappedTargetPolicy = ReportingPolicy.ERROR // Fail at compile time if a field will not be mapped.
)
abstract class JpdTopologyMapper {

    @Mapping(target = "jpd", source = "jpd")
    @Mapping(target = "serviceNodes", source = "topology.services")
    @Mapping(target = "raw", source = "topology.raw")
    public abstract JpdTopology map(final Topology topology, final Jpd jpd);

    public abstract JpdServiceNode map(final Service serviceInfo);

    public ServiceId serviceId(final String serviceId) {
        return ServiceId.of(serviceId);
    }

    public NodeId nodeId(final String nodeId) {
        return NodeId.of(nodeId);
    }

    /**
     * Any state other than HEALTHY, including null, becomes OFFLINE; for example an unhealthy
     * service maps to OFFLINE.
     */
    public JpdServiceNode.State state(final Service.State state) {
        if (state == Service.State.HEALTHY) {
            return JpdServiceNode.State.ONLINE;
        }
        return JpdServiceNode.State.OFFLINE;
    }
}
