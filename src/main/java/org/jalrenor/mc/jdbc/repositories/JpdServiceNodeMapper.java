/*
 * Declares the MapStruct conversion from the monitoring JpdServiceNode to the JDBC ServiceNode.
 * serviceId becomes serviceIdRef as its formatted string, NodeId values become their getImpl
 * string, the state enum maps by constant name, and id is left unset.
 */
package org.jalrenor.mc.jdbc.repositories;

import org.jalrenor.primitives.NodeId;
import org.jalrenor.primitives.ServiceId;
import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;
import org.mapstruct.ReportingPolicy;

@Mapper(unmappedSourcePolicy = ReportingPolicy.IGNORE, unmappedTargetPolicy = ReportingPolicy.ERROR)
public interface JpdServiceNodeMapper {
    @Mappings({
            @Mapping(source = "serviceId", target = "serviceIdRef"),
            @Mapping(target = "id", ignore = true),
    })
    ServiceNode map(org.jalrenor.mc.monitoring.model.JpdServiceNode jpdServiceNode);

    ServiceNodeState map(org.jalrenor.mc.monitoring.model.JpdServiceNode.State state);

    default String map(NodeId nodeId) {
        return nodeId.getImpl();
    }

    default String map(ServiceId serviceId) {
        return serviceId.getFormattedString();
    }
}
