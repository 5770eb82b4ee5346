/*
 * Maps one Jpd's replication-details response to MonitoringReplication objects, each with its jobs
 * attached. It first resolves replications, dropping those with no usable URL. It then keys them
 * by repo key and URL. Each job is attached to the replication whose key matches the source repo
 * and target URL in the job's metadata. Jobs with no metadata or no matching replication are
 * skipped.
 */
package org.jalrenor.mc.monitoring.replication;

import static java.util.stream.Collectors.toMap;
import static java.util.stream.Collectors.toSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nullable;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.jalrenor.mc.clients.replication.ReplicationJobResponse;
import org.jalrenor.mc.clients.replication.ReplicationResponse;
import org.jalrenor.mc.clients.replication.ReplicationResponseDetails;
import org.jalrenor.mc.clients.replication.RepositoryResponse;
import org.jalrenor.mc.monitoring.MonitoredObjectMapper;
import org.jalrenor.mc.monitoring.model.Jpd;
import org.jalrenor.mc.monitoring.model.MonitoringReplication;
import org.jalrenor.mc.monitoring.model.MonitoringReplicationJob;
import org.jalrenor.primitives.JpdId;

@Slf4j
@RequiredArgsConstructor
public class ReplicationDetailsConverter implements MonitoredObjectMapper<ReplicationResponseDetails, List<MonitoringReplication>> {

    /**
     * Resolves a replication's target Jpd from its URL; an empty result leaves targetJpd null.
     */
    private final JpdProvider jpdProvider;

    @FunctionalInterface
    public interface JpdProvider {
        Optional<JpdId> findJpdByUrl(String url);
    }

    // Identifies a replication by its source repository and target URL
    private static String buildKey(String repoKey, String url) {
        return repoKey + "|" + url;
    }

    @Override
    public List<MonitoringReplication> map(ReplicationResponseDetails replicationResponseDetails, Jpd jpd) {
        // Collected into a Set, so replications that are equal under MonitoringReplication's
        // equals collapse into one, and the nulls from unresolvable URLs are filtered out first.
        final Set<MonitoringReplication> replications = replicationResponseDetails.getReplications().stream()
                .map(replicationResponse -> toMonitoringReplication(replicationResponse, replicationResponseDetails.getRemoteRepositories(), jpd.getJpdId()))
                .filter(Objects::nonNull)
                .collect(toSet());

        // Every key starts with an empty list. When two replications share a key, the merge keeps
        // the first list, so both later receive the same jobs.
        Map<String, List<MonitoringReplicationJob>> jobsPerRepo = replications.stream().collect(toMap(replication -> buildKey(replication.getRepoKey(), replication.getUrl()), replication -> new ArrayList<>(), (k1, k2) -> k1));

        replicationResponseDetails.getJobs().forEach(jobResponse ->
                getMetaData(jobResponse).ifPresent(metaData -> {
                    String sourceRepo = metaData.getSourceRepo();
                    String targetUrl = metaData.getTargetUrl();
                    // A job whose source and target match no replication is logged at debug level
                    // and discarded.
                    Optional.ofNullable(jobsPerRepo.get(buildKey(sourceRepo, targetUrl)))
                            .ifPresentOrElse(
                                    jobList -> jobList.add(mapReplicationJob(jobResponse)),
                                    () -> log.debug("Unable to find jobs for source: {}, target: {}.", sourceRepo, targetUrl)
                            );
                })
        );

        // The lookup cannot miss, because every replication's key was put into jobsPerRepo above.
        replications.forEach(monitoringReplication ->
                monitoringReplication.getReplicationJobs().addAll(jobsPerRepo.get(buildKey(monitoringReplication.getRepoKey(), monitoringReplication.getUrl()))));

        // Order follows the Set's iteration, not the order of the response.
        return new ArrayList<>(replications);
    }

    /**
     * Returns null when neither the replication's own URL nor the URL of a remote repository with
     * the same key is available.
     */
    @Nullable
    private MonitoringReplication toMonitoringReplication(ReplicationResponse replicationResponse, List<RepositoryResponse> remoteRepositories, JpdId sourceJpd) {
        // Rebuilt on every call; Collectors.toMap throws IllegalStateException on duplicate
        // repository keys and NullPointerException on a null URL.
        final Map<String, String> remoteRepositoryUrls = remoteRepositories.stream().collect(toMap(RepositoryResponse::getKey, RepositoryResponse::getUrl));
        // The replication's own URL takes precedence; the remote repository's URL is only a
        // fallback.
        return Optional.ofNullable(replicationResponse.getUrl())
                .or(() -> Optional.ofNullable(remoteRepositoryUrls.get(replicationResponse.getRepoKey())))
                .map(url -> MonitoringReplication.builder()
                        .enabled(replicationResponse.isEnabled())
                        .sourceJpd(sourceJpd)
                        .targetJpd(jpdProvider.findJpdByUrl(url).orElse(null))
                        .url(url)
                        .repoKey(replicationResponse.getRepoKey())
                        .replicationType(MonitoringReplication.ReplicationType.valueOf(replicationResponse.getReplicationType().name()))
                        .build())
                .orElse(null);
    }

    /**
     * Empty when the job has no replication details or those details have no metadata; Optional.of
     * still requires a non-null job.
     */
    private Optional<ReplicationJobResponse.ReplicationMetaData> getMetaData(ReplicationJobResponse jobDetailsResponse) {
        return Optional.of(jobDetailsResponse)
                .map(ReplicationJobResponse::getReplicationDetails)
                .map(ReplicationJobResponse.ReplicationDetails::getReplicationMetaData);
    }

    /**
     * Fills the builder only from the parts present. Missing job details, statistics or strategy
     * leave those fields at the builder's defaults. Status and strategy are copied by enum name.
     */
    private MonitoringReplicationJob mapReplicationJob(ReplicationJobResponse jobDetailsResponse) {
        MonitoringReplicationJob.MonitoringReplicationJobBuilder jobBuilder = MonitoringReplicationJob.builder();

        Optional.of(jobDetailsResponse)
                .map(ReplicationJobResponse::getJobDetails)
                .ifPresent(jobDetails -> jobBuilder
                        .lastCompleted(jobDetails.getFinishedBefore())
                        .started(jobDetails.getStartedAfter())
                        .status(MonitoringReplicationJob.Status.valueOf(jobDetails.getJobStatus().name())));

        Optional<ReplicationJobResponse.ReplicationDetails> optionalReplicationDetails = Optional.of(jobDetailsResponse)
                .map(ReplicationJobResponse::getReplicationDetails);

        optionalReplicationDetails
                .map(ReplicationJobResponse.ReplicationDetails::getReplicationStatistics)
                .ifPresent(replicationStatistics -> jobBuilder
                        .duration(replicationStatistics.getTimeSpentReplicatingFilesInMillis())
                        .size(replicationStatistics.getTotalBytesTransferred())
                        .successCount(replicationStatistics.getArtifactsReplicatedSuccessfully())
                        .failedCount(replicationStatistics.getArtifactsFailedToReplicate())
                        .transferRate(replicationStatistics.getAverageTransferRateInKbps())
                );

        optionalReplicationDetails
                .map(ReplicationJobResponse.ReplicationDetails::getReplicationMetaData)
                .map(ReplicationJobResponse.ReplicationMetaData::getReplicationStrategy)
                .map(Enum::name)
                .map(MonitoringReplicationJob.Strategy::valueOf)
                .ifPresent(jobBuilder::strategy);

        return jobBuilder.build();
    }
}
