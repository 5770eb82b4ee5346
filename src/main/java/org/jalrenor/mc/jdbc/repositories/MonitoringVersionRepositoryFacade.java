/*
 * Replaces the stored version of one JPD in a single job passed to runJobInTransaction. The job
 * creates a JpdVersionRepository on the job's connection through the factory, deletes the JPD's
 * version rows, and inserts one row with the raw version string. A null version skips the insert,
 * which clears the stored version.
 */
package org.jalrenor.mc.jdbc.repositories;

import javax.sql.DataSource;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.jalrenor.primitives.JpdId;
import org.jalrenor.primitives.Version;

@Slf4j
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class MonitoringVersionRepositoryFacade implements org.jalrenor.mc.monitoring.version.Repository {
    private final DataSource dataSource;
    private final DatabaseJobRunner databaseJobRunner;
    /**
     * Creates a repository bound to the connection that the job provides. The package-level
     * constructor lets another factory be passed in.
     */
    private final RepositoryFactory<JpdVersionRepository> jpdVersionRepositoryFactory;

    public MonitoringVersionRepositoryFacade(DataSource dataSource) {
        this(dataSource, new DatabaseJobRunner(), JpdVersionRepository::new);
    }

    @Override
    public void replace(JpdId jpdId, Version version) {
        databaseJobRunner.runJobInTransaction(
                dataSource,
                DatabaseWriteJob.builder()
                        .name(String.format("Replace version of %s", jpdId))
                        .main((connection) -> {
                            JpdVersionRepository jpdVersionRepository = jpdVersionRepositoryFactory.create(connection);
                            // Runs before create, so a replace never leaves two versions for the
                            // JPD.
                            jpdVersionRepository.deleteByJpdId(jpdId.getKey());
                            // A null version means the JPD ends with no version row.
                            if (version != null) {
                                jpdVersionRepository.create(JpdVersion.builder()
                                        .jpdId(jpdId.getKey())
                                        .version(version.getRawValue()).build());
                            }
                        })
                        .failureHandler(DatabaseWriteJob.FailureHandler.RETHROW_DEADLOCK)
                        .build()
        );
    }
}
