/*
 * Implements JpdLicenseMapper by copying fields into the license model's builder.
 * Mappers.getMapper in the interface loads this class by the interface name plus the Impl suffix.
 */
package org.jalrenor.mc.jdbc.repositories;

class JpdLicenseMapperImpl implements JpdLicenseMapper {

    private final MonitoringFeatureLicenseTypeMapper monitoringFeatureLicenseTypeMapper = MonitoringFeatureLicenseTypeMapper.INSTANCE;

    @Override
    public org.jalrenor.mc.license.JpdLicense map(JpdLicense jpd) {
        // A null entity maps to null rather than to an empty license.
        if ( jpd == null ) {
            return null;
        }

        org.jalrenor.mc.license.JpdLicense.JpdLicenseBuilder jpdLicense = org.jalrenor.mc.license.JpdLicense.builder();

        jpdLicense.hash( jpd.getLicenseHash() );
        jpdLicense.artifactoryNodeId( jpd.getNodeId() );
        jpdLicense.type( monitoringFeatureLicenseTypeMapper.map( jpd.getType() ) );
        jpdLicense.validThrough( jpd.getValidThrough() );
        jpdLicense.licensedTo( jpd.getLicensedTo() );

        return jpdLicense.build();
    }
}
