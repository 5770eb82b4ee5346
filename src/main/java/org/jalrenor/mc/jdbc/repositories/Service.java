package org.jalrenor.mc.jdbc.repositories;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Value;

/**
 * A row of mc_service; equal by its key, so one JPD's nodes of a service give one row.
 */
@Value
@Builder
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class Service {
    Long jpdIdRef;
    @EqualsAndHashCode.Include
    String serviceId;
    ServiceType type;
    String version;
    String revision;
}
