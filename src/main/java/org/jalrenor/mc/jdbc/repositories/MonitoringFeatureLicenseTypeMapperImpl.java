/*
 * Converts license types between the package-local LicenseType and
 * org.jalrenor.mc.license.LicenseType. Each direction is a switch that picks the same-named
 * constant of the other enum. Both directions return null for null input. A constant without a
 * case falls to the default branch and throws IllegalArgumentException, so a constant added to
 * either enum needs a matching case here or mapping it fails at runtime.
 */
package org.jalrenor.mc.jdbc.repositories;

class MonitoringFeatureLicenseTypeMapperImpl implements MonitoringFeatureLicenseTypeMapper {

    @Override
    public org.jalrenor.mc.license.LicenseType map(LicenseType licenseType) {
        // Null is passed through rather than rejected, so callers must handle a null result.
        if (licenseType == null) {
            return null;
        }

        org.jalrenor.mc.license.LicenseType licenseType1;

        // The ten listed names are the only ones handled. For example, EDGE_TRIAL maps to the
        // target's EDGE_TRIAL, and ENTERPRISE_PLUS maps to ENTERPRISE_PLUS.
        switch (licenseType) {
            case OSS:
                licenseType1 = org.jalrenor.mc.license.LicenseType.OSS;
                break;
            case JCR:
                licenseType1 = org.jalrenor.mc.license.LicenseType.JCR;
                break;
            case CE:
                licenseType1 = org.jalrenor.mc.license.LicenseType.CE;
                break;
            case COMMERCIAL:
                licenseType1 = org.jalrenor.mc.license.LicenseType.COMMERCIAL;
                break;
            case EDGE_TRIAL:
                licenseType1 = org.jalrenor.mc.license.LicenseType.EDGE_TRIAL;
                break;
            case EDGE:
                licenseType1 = org.jalrenor.mc.license.LicenseType.EDGE;
                break;
            case TRIAL:
                licenseType1 = org.jalrenor.mc.license.LicenseType.TRIAL;
                break;
            case ENTERPRISE:
                licenseType1 = org.jalrenor.mc.license.LicenseType.ENTERPRISE;
                break;
            case ENTERPRISE_PLUS_TRIAL:
                licenseType1 = org.jalrenor.mc.license.LicenseType.ENTERPRISE_PLUS_TRIAL;
                break;
            case ENTERPRISE_PLUS:
                licenseType1 = org.jalrenor.mc.license.LicenseType.ENTERPRISE_PLUS;
                break;
            // This branch is reached only for a source constant that is not listed above, and the
            // message names that constant.
            default:
                throw new IllegalArgumentException("Unexpected enum constant: " + licenseType);
        }

        return licenseType1;
    }

    @Override
    public LicenseType map(org.jalrenor.mc.license.LicenseType licenseType) {
        // Mirrors the forward direction: a null input gives a null result.
        if (licenseType == null) {
            return null;
        }

        LicenseType licenseType1;

        // Same ten-name correspondence as the forward switch, read the other way. Both switches
        // must be changed together to keep round trips lossless.
        switch (licenseType) {
            case OSS:
                licenseType1 = LicenseType.OSS;
                break;
            case JCR:
                licenseType1 = LicenseType.JCR;
                break;
            case CE:
                licenseType1 = LicenseType.CE;
                break;
            case COMMERCIAL:
                licenseType1 = LicenseType.COMMERCIAL;
                break;
            case EDGE_TRIAL:
                licenseType1 = LicenseType.EDGE_TRIAL;
                break;
            case EDGE:
                licenseType1 = LicenseType.EDGE;
                break;
            case TRIAL:
                licenseType1 = LicenseType.TRIAL;
                break;
            case ENTERPRISE:
                licenseType1 = LicenseType.ENTERPRISE;
                break;
            case ENTERPRISE_PLUS_TRIAL:
                licenseType1 = LicenseType.ENTERPRISE_PLUS_TRIAL;
                break;
            case ENTERPRISE_PLUS:
                licenseType1 = LicenseType.ENTERPRISE_PLUS;
                break;
            // A target-enum constant without a counterpart here fails with
            // IllegalArgumentException instead of mapping to null.
            default:
                throw new IllegalArgumentException("Unexpected enum constant: " + licenseType);
        }

        return licenseType1;
    }
}
