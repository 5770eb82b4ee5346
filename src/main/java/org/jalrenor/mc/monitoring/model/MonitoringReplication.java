/*
 * Describes a replication between two JPDs together with its jobs.
 */
package org.jalrenor.mc.monitoring.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Builder;
import lombok.Value;

import org.jalrenor.primitives.JpdId;

@Value
@Builder
public class MonitoringReplication {
    JpdId sourceJpd;
    JpdId targetJpd;
    String url;
    String repoKey;
    ReplicationType replicationType;
    boolean enabled;
    /**
     * Without this default the builder would leave the list null; each built instance gets its own
     * empty ArrayList.
     */
    @Builder.Default
    List<MonitoringReplicationJob> replicationJobs = new ArrayList<>();

    public enum ReplicationType {
        PUSH, PULL
    }
}
