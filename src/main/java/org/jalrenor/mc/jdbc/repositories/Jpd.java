/*
 * Immutable value of one mc_jpd row, filled by JpdRepository.ROW_MAPPER.
 */
package org.jalrenor.mc.jdbc.repositories;

import java.time.Instant;

import lombok.Builder;
import lombok.Value;

/**
 * A row of mc_jpd.
 */
@Value
@Builder
public class Jpd {
    Long jpdId;
    String name;
    String url;
    boolean legacy;
    Instant registrationTime;
}
