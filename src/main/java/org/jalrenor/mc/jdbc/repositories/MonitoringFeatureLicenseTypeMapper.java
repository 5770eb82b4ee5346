/*
 * Declares a MapStruct mapper that converts between this package's LicenseType and the license
 * module's LicenseType, in both directions, by constant name.
 */
package org.jalrenor.mc.jdbc.repositories;

import org.mapstruct.InheritInverseConfiguration;
import org.mapstruct.Mapper;
import org.mapstruct.factory.Mappers;

@Mapper
interface MonitoringFeatureLicenseTypeMapper {
    MonitoringFeatureLicenseTypeMapper INSTANCE = Mappers.getMapper(MonitoringFeatureLicenseTypeMapper.class);

    org.jalrenor.mc.license.LicenseType map(LicenseType licenseType);

    /**
     * The inverse direction reuses the forward configuration instead of declaring its own rules.
     */
    @InheritInverseConfiguration
    LicenseType map(org.jalrenor.mc.license.LicenseType licenseType);
}
