/*
 * One job of a replication, with zoned times where ReplicationJob stores epoch milliseconds; its
 * Status and Strategy constants match ReplicationJob's by name.
 */
package org.jalrenor.mc.monitoring.model;

import java.time.ZonedDateTime;

import lombok.Builder;
import lombok.Value;

@Value
@Builder
public class MonitoringReplicationJob {
    ZonedDateTime started;
    ZonedDateTime lastCompleted;
    Status status;
    Long duration;
    Long size;
    Long successCount;
    Long failedCount;
    Double transferRate;
    Strategy strategy;

    public enum Status {
        RUNNING, STOPPED, FAILED, FINISHED
    }

    public enum Strategy {
        FULL, INCREMENTAL, EVENT_BASED
    }
}
