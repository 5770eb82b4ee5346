package org.jalrenor.mc.license;

import java.time.LocalDate;

import lombok.Builder;
import lombok.Value;

/**
 * A licence installed on a JPD.
 */
@Value
@Builder
public class JpdLicense {
    String hash;
    String artifactoryNodeId;
    LicenseType type;
    LocalDate validThrough;
    String licensedTo;

    /**
     * @return true when the licence was valid through a day before today; a licence without an end never expires
     */
    public boolean isExpired() {
        return validThrough != null && validThrough.isBefore(LocalDate.now());
    }
}
