/*
 * Declares the MapStruct conversion from the JDBC license entity to the license model. It renames
 * licenseHash to hash and nodeId to artifactoryNodeId, and MonitoringFeatureLicenseTypeMapper
 * converts the license types.
 */
package org.jalrenor.mc.jdbc.repositories;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

@Mapper(unmappedTargetPolicy = ReportingPolicy.ERROR, uses = {MonitoringFeatureLicenseTypeMapper.class })
interface JpdLicenseMapper {
    JpdLicenseMapper INSTANCE = Mappers.getMapper( JpdLicenseMapper.class );

    @Mappings({
            @Mapping(source = "licenseHash", target = "hash"),
            @Mapping(source = "nodeId", target = "artifactoryNodeId"),
    })
    org.jalrenor.mc.license.JpdLicense map(JpdLicense jpdLicense);
}
