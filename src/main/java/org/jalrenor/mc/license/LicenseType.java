/*
 * Licence types a JpdLicense can carry, with the same names as the repository's LicenseType.
 */
package org.jalrenor.mc.license;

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
    ENTERPRISE_PLUS
}
