/*
 * MapStruct interface that converts a client Proxy into this package's Proxy row, renaming domain
 * to ntDomain and leaving id unset. With ReportingPolicy.ERROR, the build fails if any other
 * target property has no matching source.
 */
package org.jalrenor.mc.jdbc.repositories;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

@Mapper(unmappedTargetPolicy = ReportingPolicy.ERROR)
public interface ProxyMonitoringMapper {

    /**
     * Mappers.getMapper loads the generated ProxyMonitoringMapperImpl in this package.
     */
    ProxyMonitoringMapper PROXY_MONITORING_MAPPER = Mappers.getMapper(ProxyMonitoringMapper.class);

    @Mappings({
            // id is not mapped, so the built Proxy leaves it unset.
            @Mapping(target = "id", ignore = true),
            @Mapping(target = "ntDomain", source = "domain")
    })
    Proxy map(org.jalrenor.mc.clients.proxy.Proxy clientProxy);
}
