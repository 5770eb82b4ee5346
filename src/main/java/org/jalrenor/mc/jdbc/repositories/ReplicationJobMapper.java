package org.jalrenor.mc.jdbc.repositories;

import java.time.ZonedDateTime;

import javax.annotation.Nullable;

import org.jalrenor.mc.monitoring.model.MonitoringReplicationJob;
import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

/**
 * If the property name differs in both models, USE the following annotation to map the properties<p>
 * {@code @Mapping(source = "length", target = "trackInfoLength") }
 */
@Mapper(unmappedTargetPolicy = ReportingPolicy.ERROR)
public interface ReplicationJobMapper {

    ReplicationJobMapper MAPPER = Mappers.getMapper(ReplicationJobMapper.class);

    @Mappings({
            // id and replicationRef are left unset here; the parent reference is assigned only
            // after the replication row exists.
            @Mapping(target = "id", ignore = true),
            @Mapping(target = "replicationRef", ignore = true)
    })
    ReplicationJob map(MonitoringReplicationJob monitoringReplicationJob);

    /**
     * Used for the started and lastCompleted timestamps, which are stored as epoch milliseconds.
     * For example, 1970-01-01T00:00:01Z becomes 1000. Null stays null.
     */
    default Long map(@Nullable ZonedDateTime zonedDateTime) {
        if (zonedDateTime == null) {
            return null;
        }
        return zonedDateTime.toInstant().toEpochMilli();
    }
}
