/*
 * Licence types that are stored by constant name, so renaming a constant changes the stored text.
 */
package org.jalrenor.mc.jdbc.repositories;

import java.util.List;

/**
 * The type of a stored licence, as written to mc_jpd_license.license_type.
 */
public enum LicenseType {
    OSS,
    JCR,
    CE,
    COMMERCIAL,
    EDGE_TRIAL,
    EDGE,
    TRIAL,
    ENTERPRISE,
    ENTERPRISE_PLUS_TRIAL,
    ENTERPRISE_PLUS;

    /**
     * List.of gives an immutable list, so callers cannot alter this shared pair.
     */
    private static final List<LicenseType> ENTERPRISE_PLUS_LICENSES = List.of(ENTERPRISE_PLUS, ENTERPRISE_PLUS_TRIAL);

    public static List<LicenseType> getEnterprisePlusLicenses() {
        return ENTERPRISE_PLUS_LICENSES;
    }
}
