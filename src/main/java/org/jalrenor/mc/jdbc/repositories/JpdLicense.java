/*
 * One mc_jpd_license row; jpdIdRef holds jpd_ref, and the repository's create inserts without id.
 */
package org.jalrenor.mc.jdbc.repositories;

import java.time.LocalDate;

import lombok.Builder;
import lombok.Value;

/**
 * A row of mc_jpd_license.
 */
@Value
@Builder
public class JpdLicense {
    Long id;
    Long jpdIdRef;
    String licenseHash;
    String nodeId;
    LicenseType type;
    LocalDate validThrough;
    String licensedTo;
}
