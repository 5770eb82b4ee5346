/*
 * Converts a monitoring replication job into this package's ReplicationJob row through its
 * builder. Timestamps become epoch milliseconds via the interface's default map method, and the
 * two enums are converted name by name. Counts, size, duration and rate are copied unchanged. id
 * and replicationRef are left unset, so the caller must set the parent link. A null input returns
 * null.
 */
package org.jalrenor.mc.jdbc.repositories;

import org.jalrenor.mc.monitoring.model.MonitoringReplicationJob;

public class ReplicationJobMapperImpl implements ReplicationJobMapper {

    @Override
    public ReplicationJob map(MonitoringReplicationJob monitoringReplicationJob) {
        if (monitoringReplicationJob == null) {
            return null;
        }

        org.jalrenor.mc.jdbc.repositories.ReplicationJob.ReplicationJobBuilder replicationJob =
                org.jalrenor.mc.jdbc.repositories.ReplicationJob.builder();

        // Calls the interface's default map, which turns a ZonedDateTime into epoch millis; for
        // example 1970-01-01T00:00:01Z becomes 1000. A null timestamp stays null.
        replicationJob.started(map(monitoringReplicationJob.getStarted()));
        replicationJob.status(statusToStatus(monitoringReplicationJob.getStatus()));
        replicationJob.lastCompleted(map(monitoringReplicationJob.getLastCompleted()));
        replicationJob.duration(monitoringReplicationJob.getDuration());
        replicationJob.size(monitoringReplicationJob.getSize());
        replicationJob.successCount(monitoringReplicationJob.getSuccessCount());
        replicationJob.failedCount(monitoringReplicationJob.getFailedCount());
        replicationJob.transferRate(monitoringReplicationJob.getTransferRate());
        replicationJob.strategy(strategyToStrategy(monitoringReplicationJob.getStrategy()));

        return replicationJob.build();
    }

    /**
     * Each of the four constants maps to the target constant of the same name, and null maps to
     * null.
     */
    protected org.jalrenor.mc.jdbc.repositories.ReplicationJob.Status statusToStatus(MonitoringReplicationJob.Status status) {
        if (status == null) {
            return null;
        }

        org.jalrenor.mc.jdbc.repositories.ReplicationJob.Status status1;

        switch (status) {
            case RUNNING:
                status1 = org.jalrenor.mc.jdbc.repositories.ReplicationJob.Status.RUNNING;
                break;
            case STOPPED:
                status1 = org.jalrenor.mc.jdbc.repositories.ReplicationJob.Status.STOPPED;
                break;
            case FAILED:
                status1 = org.jalrenor.mc.jdbc.repositories.ReplicationJob.Status.FAILED;
                break;
            case FINISHED:
                status1 = org.jalrenor.mc.jdbc.repositories.ReplicationJob.Status.FINISHED;
                break;
            default:
                // A source constant with no case here raises IllegalArgumentException. That
                // exception ends the insert job for the replications that remain.
                throw new IllegalArgumentException( "Unexpected enum constant: " + status );
        }

        return status1;
    }

    /**
     * FULL, INCREMENTAL and EVENT_BASED map to the target constant of the same name, and null maps
     * to null.
     */
    protected org.jalrenor.mc.jdbc.repositories.ReplicationJob.Strategy strategyToStrategy(MonitoringReplicationJob.Strategy strategy) {
        if (strategy == null) {
            return null;
        }

        org.jalrenor.mc.jdbc.repositories.ReplicationJob.Strategy strategy1;

        switch (strategy) {
            case FULL:
                strategy1 = org.jalrenor.mc.jdbc.repositories.ReplicationJob.Strategy.FULL;
                break;
            case INCREMENTAL:
                strategy1 = org.jalrenor.mc.jdbc.repositories.ReplicationJob.Strategy.INCREMENTAL;
                break;
            case EVENT_BASED:
                strategy1 = org.jalrenor.mc.jdbc.repositories.ReplicationJob.Strategy.EVENT_BASED;
                break;
            default:
                // A source strategy that is not listed here raises IllegalArgumentException
                // instead of being dropped silently.
                throw new IllegalArgumentException( "Unexpected enum constant: " + strategy );
        }

        return strategy1;
    }
}
