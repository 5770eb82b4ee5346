/*
 * Stores each source JPD's replication snapshot in the database and answers two lookups for
 * monitoring. replace runs one job through runJobInTransaction: it deletes all mc_replication rows
 * of the source, then maps and inserts each replication and afterwards its jobs. Each job is
 * linked to the id that the insert set on its parent. isReplicationsCapable passes the JPD and a
 * fixed minimum version to MinVersionRepository. findJpdByUrl reduces a URL to a with-context form
 * and a without-context form, then matches either form against a JPD's own url or its custom URLs.
 */
package org.jalrenor.mc.jdbc.repositories;

import jakarta.inject.Inject;

import java.sql.Connection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.intellij.lang.annotations.Language;
import org.jalrenor.mc.common.util.StringUtils;
import org.jalrenor.mc.monitoring.model.MonitoringReplication;
import org.jalrenor.mc.monitoring.replication.ReplicationUrlHelper;
import org.jalrenor.primitives.JpdId;
import org.jalrenor.primitives.Version;

@Slf4j
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class MonitoringReplicationRepositoryFacade implements org.jalrenor.mc.monitoring.repository.ReplicationRepository {
    /**
     * The LEFT JOIN keeps JPDs that have no custom URL. The four placeholders compare jpd.url and
     * cju.url, each against both URL forms, so a match on any of the four returns that JPD's id.
     */
    @Language("SQL")
    private static final String FIND_JPD_BY_URL = "SELECT jpd_id FROM mc_jpd jpd LEFT JOIN mc_custom_jpd_url cju ON jpd.jpd_id = cju.jpd_id_ref " +
            "WHERE (jpd.url = ? OR jpd.url = ?) OR (cju.url = ? OR cju.url = ?)";

    @Language("SQL")
    private static final String DELETE_REPLICATIONS = "DELETE FROM mc_replication WHERE source_jpd = ?";

    private final DataSource dataSource;
    private final DatabaseJobRunner databaseJobRunner;
    /**
     * Used only by isReplicationsCapable.
     */
    private final MinVersionRepository minVersionRepository;

    @Inject
    public MonitoringReplicationRepositoryFacade(DataSource dataSource) {
        // Builds its own job runner and a MinVersionRepository on the same DataSource. The Lombok
        // all-args constructor is private, so this is the only way to create the class from
        // outside.
        this(dataSource, new DatabaseJobRunner(), new MinVersionRepository(dataSource));
    }

    @Override
    public void replace(JpdId source, List<MonitoringReplication> replications) {
        // Unlike the other facades here, which use RETHROW_DEADLOCK, this job uses the
        // IGNORE_SAFELY failure handler.
        databaseJobRunner.runJobInTransaction(
                dataSource,
                DatabaseWriteJob.builder()
                        .name(String.format("Replace replications of %s", source))
                        .main((connection) -> {
                            // The delete must run before the inserts. That way the source ends up
                            // with exactly the given list and no rows left over from an earlier
                            // call. An empty list clears the source.
                            deleteReplications(source, connection);
                            insertReplications(replications, connection);
                        })
                        .failureHandler(DatabaseWriteJob.FailureHandler.IGNORE_SAFELY)
                        .build()
        );
    }

    @Override
    public boolean isReplicationsCapable(JpdId jpdId) {
        return minVersionRepository.hasMinVersionAndArtifactory(jpdId, new Version("6.11.0"));
    }

    /**
     * Each replication's jobs are inserted right after their parent, because they need the id that
     * the parent insert produces.
     */
    private void insertReplications(List<MonitoringReplication> monitoringReplications, Connection connection) throws DuplicateKeyException, IntegrityViolationException, TransactionDeadlockException {
        // Both repositories wrap the job's connection, so their inserts share the job's
        // transaction with the earlier delete.
        ReplicationRepository replicationRepository = new ReplicationRepository(connection);
        ReplicationJobRepository replicationJobRepository = new ReplicationJobRepository(connection);
        for (MonitoringReplication monitoringReplication: monitoringReplications) {
            Replication replication = ReplicationMapper.MAPPER.map(monitoringReplication);
            replicationRepository.create(replication);
            // create is expected to fill in the id. If it is still null, the NullPointerException
            // ends the job before any job row gets a null parent reference.
            Objects.requireNonNull(replication.getId());
            insertReplicationJobs(
                    replication.getId(),
                    mapReplicationJobs(monitoringReplication),
                    replicationJobRepository
            );
        }
    }

    /**
     * An empty job list yields an empty list, and nothing is inserted for that replication.
     */
    private List<ReplicationJob> mapReplicationJobs(MonitoringReplication monitoringReplication) {
        return monitoringReplication.getReplicationJobs().stream()
                .map(ReplicationJobMapper.MAPPER::map)
                .collect(Collectors.toList());
    }

    private void insertReplicationJobs(EntityId parentId, List<ReplicationJob> replicationJobs, ReplicationJobRepository replicationJobRepository) throws IntegrityViolationException, DuplicateKeyException, TransactionDeadlockException {
        for (ReplicationJob replicationJob: replicationJobs) {
            // ReplicationJobMapper ignores replicationRef, so the parent link has to be set here,
            // before create.
            replicationJob.setReplicationRef(parentId);
            replicationJobRepository.create(replicationJob);
        }
    }

    /**
     * Deletes by the source key, and may remove many rows or none.
     */
    private void deleteReplications(JpdId source, Connection connection) throws TransactionDeadlockException {
        try {
            JdbcOperations jdbcOperations = new JdbcOperations(connection);
            jdbcOperations.deleteMany(DELETE_REPLICATIONS, SqlParameters.of(source.getKey()));
        } catch (IntegrityViolationException e) {
            // An integrity violation on this delete means other rows still point at a replication.
            // It is rethrown unchecked, so the lambda's checked-exception list only has to include
            // the deadlock.
            throw new IllegalStateException("Dangling foreign key on replication", e);
        }
    }

    @Override
    public Optional<JpdId> findJpdByUrl(String url) {
        // A read with runJob rather than a transactional write job. The lambda's Optional is
        // returned as it is.
        return databaseJobRunner.runJob(dataSource, connection -> {
            JdbcOperations operations = new JdbcOperations(connection);
            return doFindJpdByUrl(url, operations);
        });
    }

    /**
     *  We search by both url combinations: with and without context.
     */
    private Optional<JpdId> doFindJpdByUrl(String url, JdbcOperations operations) {
        // The without-context form is derived from the with-context form, not from the raw URL.
        String urlWithContext = ReplicationUrlHelper.extractBaseUrlWithContext(url);
        String urlWithoutContext = ReplicationUrlHelper.removeContext(urlWithContext);
        // An empty base URL returns empty and skips the query. The check comes after removeContext
        // has already run on that value.
        if (StringUtils.isEmpty(urlWithContext)) {
            return Optional.empty();
        }
        // The parameter order matches the placeholders: jpd.url with context, then without, then
        // the same two for cju.url.
        return Optional.ofNullable(operations.queryForObject(FIND_JPD_BY_URL, SqlParameters.of(urlWithContext, urlWithoutContext, urlWithContext, urlWithoutContext), (rs, rowNum, startColumn) -> {
            long jpdIdKey = rs.getLong(startColumn);
            // getLong returns 0 for SQL NULL, so wasNull tells a null jpd_id apart from a real 0.
            // A null result becomes Optional.empty through ofNullable.
            if (rs.wasNull()) {
                return null;
            }
            return JpdId.of(jpdIdKey);
        }));
    }
}
