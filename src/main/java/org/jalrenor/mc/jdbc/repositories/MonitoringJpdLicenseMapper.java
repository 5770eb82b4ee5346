/*
 * Maps between the client License and the stored JpdLicense row, adding the owning JPD key on the
 * way in. License types go through MonitoringFeatureLicenseTypeMapper.
 */
package org.jalrenor.mc.jdbc.repositories;

import org.jalrenor.mc.clients.license.License;
import org.mapstruct.InheritInverseConfiguration;
import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;
import org.mapstruct.ReportingPolicy;

@Mapper(
        unmappedTargetPolicy = ReportingPolicy.ERROR,
        uses = MonitoringFeatureLicenseTypeMapper.class
)
public interface MonitoringJpdLicenseMapper {

    @Mappings({
            // The extra jpdId argument fills jpdIdRef, and id is left unset. With
            // ReportingPolicy.ERROR, any other unmapped target property fails the mapping build.
            @Mapping(source = "jpdId", target = "jpdIdRef"),
            @Mapping(target = "id", ignore = true)
    })
    JpdLicense map(License license, Long jpdId);

    /**
     * The inverse direction drops jpdIdRef and id, since License has no such properties to receive
     * them.
     */
    @InheritInverseConfiguration
    License map(JpdLicense jpdLicense);
}
