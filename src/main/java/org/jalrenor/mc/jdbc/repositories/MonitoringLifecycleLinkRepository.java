/*
 * Keeps one lifecycle link row for a JPD and tells whether the JPD supports the lifecycle
 * endpoint. replace runs one transactional job that deletes the JPD's existing rows and inserts a
 * row holding the storage type's string form and the service id. Capability is answered by
 * MinVersionRepository against the shared LIFECYCLE_VERSION_REQUIRED constant. Construction
 * follows the entitlements repository: the public constructor creates its own DatabaseJobRunner
 * and MinVersionRepository from the DataSource, and the private one takes them ready-made.
 */
package org.jalrenor.mc.jdbc.repositories;

import javax.sql.DataSource;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;

import org.intellij.lang.annotations.Language;
import org.jalrenor.mc.clients.lifecycle.LifecycleLinkResult;
import org.jalrenor.mc.common.constants.VersionConstants;
import org.jalrenor.primitives.JpdId;

/**
 * This repository stores lifecycle link information (of a JPD).
 */
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class MonitoringLifecycleLinkRepository implements org.jalrenor.mc.monitoring.lifecycle.Repository {

    @Language("SQL")
    private static final String DELETE_QUERY = "DELETE FROM mc_jpd_lifecycle_link WHERE jpd_id_ref = ?";

    @Language("SQL")
    private static final String INSERT_QUERY =
            "INSERT INTO mc_jpd_lifecycle_link (jpd_id_ref, storage_type, cold_link_service_id) VALUES (?, ?, ?)";

    private final DataSource dataSource;
    private final DatabaseJobRunner databaseJobRunner;
    private final MinVersionRepository minVersionRepository;

    public MonitoringLifecycleLinkRepository(DataSource dataSource) {
        this(dataSource, new DatabaseJobRunner(), new MinVersionRepository(dataSource));
    }

    /**
     * Replace the {@link LifecycleLinkResult} information for a JPD.
     */
    @Override
    public void replace(JpdId jpdId, LifecycleLinkResult lifecycleLinkResult) {
        // Delete and insert share one transaction, and a deadlock is handled by RETHROW_DEADLOCK,
        // as for entitlements.
        databaseJobRunner.runJobInTransaction(
                dataSource,
                DatabaseWriteJob.builder()
                        .name(String.format("Replace lifecycle link data of %s", jpdId))
                        .main(connection -> {
                            JdbcOperations jdbcOperations = new JdbcOperations(connection);
                            // Deleting before inserting means repeated calls replace the JPD's
                            // lifecycle data instead of adding rows for it.
                            jdbcOperations.deleteMany(DELETE_QUERY, SqlParameters.of(jpdId.getKey()));

                            // lifecycleLinkResult and its storage type must be non-null, because
                            // toString() is called on the storage type inside the job. The
                            // enum-like value is stored as text.
                            jdbcOperations.insertOne(
                                    INSERT_QUERY,
                                    SqlParameters.of(
                                            jpdId.getKey(),
                                            lifecycleLinkResult.getStorageType().toString(),
                                            lifecycleLinkResult.getServiceId()));

                        })
                        .failureHandler(DatabaseWriteJob.FailureHandler.RETHROW_DEADLOCK)
                        .build());
    }

    /**
     * Check whether a JPD supports the lifecycle endpoint using the JPD version.
     * For more comments, go to {@link MinVersionRepository#hasMinVersionAndArtifactory}
     *
     * @param jpdId the JPD to check
     * @return whether the lifecycle endpoint is available
     */
    @Override
    public boolean isLifecycleLinkCapable(JpdId jpdId) {
        // Uses the Artifactory variant of the version check, where the entitlements repository
        // uses the JFConnect one.
        return minVersionRepository.hasMinVersionAndArtifactory(jpdId, VersionConstants.LIFECYCLE_VERSION_REQUIRED);
    }

}
