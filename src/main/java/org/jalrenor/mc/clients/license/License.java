package org.jalrenor.mc.clients.license;

import java.time.LocalDate;

import lombok.Builder;
import lombok.Value;
import lombok.extern.jackson.Jacksonized;

/**
 * A licence installed in a JPD's Artifactory.
 */
@Value
@Builder
@Jacksonized
public class License {
    String type;
    LocalDate validThrough;
    String licensedTo;
    String licenseHash;
    String nodeId;
}
