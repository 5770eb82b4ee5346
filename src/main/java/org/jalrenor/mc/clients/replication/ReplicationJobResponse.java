/*
 * Mirrors a replication job's JSON as nested immutable values that Jackson builds through their
 * Lombok builders. Job timing and status sit apart from the repository metadata and transfer
 * statistics. Each nested type and enum can be used on its own, for example to filter jobs by
 * status or strategy.
 */
package org.jalrenor.mc.clients.replication;

import java.time.ZonedDateTime;

import lombok.Builder;
import lombok.Value;
import lombok.extern.jackson.Jacksonized;

/**
 * One replication job as Artifactory reports it.
 */
@Value
@Builder
@Jacksonized
public class ReplicationJobResponse {
    JobDetails jobDetails;
    ReplicationDetails replicationDetails;

    @Value
    @Builder
    @Jacksonized
    public static class JobDetails {
        /**
         * Jackson can read these only with its java.time support registered, such as the
         * JavaTimeModule that ObjectMappers adds.
         */
        ZonedDateTime startedAfter;
        ZonedDateTime finishedBefore;
        JobStatus jobStatus;
    }

    public enum JobStatus {
        RUNNING, STOPPED, FAILED, FINISHED
    }

    @Value
    @Builder
    @Jacksonized
    public static class ReplicationDetails {
        ReplicationMetaData replicationMetaData;
        ReplicationStatistics replicationStatistics;
    }

    @Value
    @Builder
    @Jacksonized
    public static class ReplicationMetaData {
        String sourceRepo;
        String targetUrl;
        ReplicationStrategy replicationStrategy;
    }

    public enum ReplicationStrategy {
        FULL, INCREMENTAL, EVENT_BASED
    }

    @Value
    @Builder
    @Jacksonized
    public static class ReplicationStatistics {
        /**
         * Boxed types let a statistic the response omits stay null rather than read as zero.
         */
        Long timeSpentReplicatingFilesInMillis;
        Long totalBytesTransferred;
        Long artifactsReplicatedSuccessfully;
        Long artifactsFailedToReplicate;
        Double averageTransferRateInKbps;
    }
}
