/*
 * Copies license fields between the client License and JpdLicense through their builders. The type
 * is converted between a String and the LicenseType enum by constant name.
 */
package org.jalrenor.mc.jdbc.repositories;

import org.jalrenor.mc.clients.license.License;

public class MonitoringJpdLicenseMapperImpl implements MonitoringJpdLicenseMapper {

    @Override
    public JpdLicense map(org.jalrenor.mc.clients.license.License license, Long jpdId) {
        // Returns null only when both inputs are null. With just a jpdId, a row carrying only
        // jpdIdRef is built.
        if (license == null && jpdId == null) {
            return null;
        }

        JpdLicense.JpdLicenseBuilder jpdLicense = JpdLicense.builder();

        if (license != null) {
            jpdLicense.validThrough(license.getValidThrough());
            if (license.getType() != null) {
                // Enum.valueOf needs an exact constant name: "enterprise" in lower case throws
                // IllegalArgumentException, while "ENTERPRISE" maps. A null type leaves the field
                // unset.
                jpdLicense.type(Enum.valueOf(LicenseType.class, license.getType()));
            }
            jpdLicense.licensedTo(license.getLicensedTo());
            jpdLicense.licenseHash(license.getLicenseHash());
            jpdLicense.nodeId(license.getNodeId());
        }

        // jpdIdRef is set even when license is null.
        jpdLicense.jpdIdRef(jpdId);

        return jpdLicense.build();
    }

    @Override
    public org.jalrenor.mc.clients.license.License map(JpdLicense jpdLicense) {
        if (jpdLicense == null) {
            return null;
        }

        License.LicenseBuilder license = License.builder();

        license.validThrough(jpdLicense.getValidThrough());
        if (jpdLicense.getType() != null) {
            // name() gives back the constant name, so a stored ENTERPRISE turns into the string
            // "ENTERPRISE". id and jpdIdRef are not copied.
            license.type(jpdLicense.getType().name());
        }
        license.licensedTo(jpdLicense.getLicensedTo());
        license.licenseHash(jpdLicense.getLicenseHash());
        license.nodeId(jpdLicense.getNodeId());

        return license.build();
    }
}
