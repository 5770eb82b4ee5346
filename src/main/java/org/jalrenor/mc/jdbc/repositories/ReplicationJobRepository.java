/*
 * Inserts replication job rows; the job's id is neither written nor read back.
 */
package org.jalrenor.mc.jdbc.repositories;

import java.sql.Connection;

import org.intellij.lang.annotations.Language;

/**
 * Writes mc_replication_job.
 */
public class ReplicationJobRepository {
    @Language("SQL")
    private static final String INSERT = "INSERT INTO mc_replication_job "
            + "(replication_ref, started, last_completed, status, duration, size, success_count, failed_count, transfer_rate, strategy) "
            + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

    private final JdbcOperations jdbcOperations;

    public ReplicationJobRepository(Connection connection) {
        this.jdbcOperations = new JdbcOperations(connection);
    }

    public void create(ReplicationJob job) throws DuplicateKeyException, IntegrityViolationException, TransactionDeadlockException {
        // Parameters follow the INSERT's column order. SqlParameters turns replicationRef into its
        // EntityId value and Status and Strategy into their names, and any null field becomes SQL
        // NULL.
        jdbcOperations.insertOne(INSERT, SqlParameters.of(job.getReplicationRef(), job.getStarted(), job.getLastCompleted(),
                job.getStatus(), job.getDuration(), job.getSize(), job.getSuccessCount(), job.getFailedCount(),
                job.getTransferRate(), job.getStrategy()));
    }
}
