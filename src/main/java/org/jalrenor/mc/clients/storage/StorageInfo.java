package org.jalrenor.mc.clients.storage;

import lombok.Builder;
import lombok.Value;
import lombok.extern.jackson.Jacksonized;

/**
 * The file store summary of a JPD's Artifactory.
 */
@Value
@Builder
@Jacksonized
public class StorageInfo {
    /**
     * As Artifactory formats it, e.g. "1.2 GB (12.5%)".
     */
    String usedSpace;
}
