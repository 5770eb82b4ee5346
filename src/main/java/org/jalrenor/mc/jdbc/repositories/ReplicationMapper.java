package org.jalrenor.mc.jdbc.repositories;

import org.jalrenor.mc.monitoring.model.MonitoringReplication;
import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

/**
 * If the property name differs in both models, USE the following annotation to map the properties<p>
 * {@code @Mapping(source = "length", target = "trackInfoLength") }
 */
@Mapper(unmappedTargetPolicy = ReportingPolicy.ERROR)
public interface ReplicationMapper {

    ReplicationMapper MAPPER = Mappers.getMapper(ReplicationMapper.class);

    /**
     * id is left unset. It must be filled in by replicationRepository.create, and
     * insertReplications checks this before it stores the jobs.
     */
    @Mapping(target = "id", ignore = true)
    Replication map(MonitoringReplication monitoringReplication);
}
