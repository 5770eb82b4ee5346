package org.jalrenor.mc.clients.replication;

import lombok.Builder;
import lombok.Value;
import lombok.extern.jackson.Jacksonized;

/**
 * One replication configured in Artifactory; a pull replication has no url of its own (its remote repository has).
 */
@Value
@Builder
@Jacksonized
public class ReplicationResponse {
    String url;
    String repoKey;
    boolean enabled;
    ReplicationType replicationType;

    public enum ReplicationType {
        PUSH, PULL
    }
}
