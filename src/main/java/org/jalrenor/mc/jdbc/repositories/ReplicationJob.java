/*
 * Holds one replication job row as a mutable bean; its Status and Strategy constants are written
 * to the table by name.
 */
package org.jalrenor.mc.jdbc.repositories;

import lombok.Builder;
import lombok.Data;

/**
 * A row of mc_replication_job; times are epoch milliseconds.
 */
@Data
@Builder
public class ReplicationJob {
    /**
     * id is not part of ReplicationJobRepository's insert.
     */
    private EntityId id;
    private EntityId replicationRef;
    private Long started;
    private Long lastCompleted;
    private Status status;
    private Long duration;
    private Long size;
    private Long successCount;
    private Long failedCount;
    private Double transferRate;
    private Strategy strategy;

    public enum Status {
        RUNNING, STOPPED, FAILED, FINISHED
    }

    public enum Strategy {
        FULL, INCREMENTAL, EVENT_BASED
    }
}
