package org.jalrenor.mc.clients.lifecycle;

import lombok.Builder;
import lombok.Value;
import lombok.extern.jackson.Jacksonized;

/**
 * The storage tier of a JPD's Artifactory and the service it is linked with.
 */
@Value
@Builder
@Jacksonized
public class LifecycleLinkResult {
    StorageType storageType;
    String serviceId;

    public enum StorageType {
        WARM, COLD
    }
}
