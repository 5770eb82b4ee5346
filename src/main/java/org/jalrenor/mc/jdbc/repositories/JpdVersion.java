package org.jalrenor.mc.jdbc.repositories;

import lombok.Builder;
import lombok.Value;

/**
 * A row of mc_jpd_version.
 */
@Value
@Builder
public class JpdVersion {
    Long jpdId;
    String version;
}
