package org.jalrenor.mc.clients.replication;

import lombok.Builder;
import lombok.Value;
import lombok.extern.jackson.Jacksonized;

/**
 * A remote repository of Artifactory.
 */
@Value
@Builder
@Jacksonized
public class RepositoryResponse {
    String key;
    String url;
}
