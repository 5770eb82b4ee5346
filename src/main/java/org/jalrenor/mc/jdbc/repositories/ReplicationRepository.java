/*
 * Inserts replication rows and writes the database-assigned id back onto the object passed in, so
 * the argument is changed by the call.
 */
package org.jalrenor.mc.jdbc.repositories;

import java.sql.Connection;

import org.intellij.lang.annotations.Language;

/**
 * Writes mc_replication.
 */
public class ReplicationRepository {
    @Language("SQL")
    private static final String INSERT = "INSERT INTO mc_replication "
            + "(source_jpd, target_jpd, url, repo_key, replication_type, enabled) VALUES (?, ?, ?, ?, ?, ?)";

    private final JdbcOperations jdbcOperations;

    public ReplicationRepository(Connection connection) {
        this.jdbcOperations = new JdbcOperations(connection);
    }

    /**
     * Inserts the replication and sets its generated id on it.
     */
    public void create(Replication replication) throws DuplicateKeyException, IntegrityViolationException, TransactionDeadlockException {
        // The generated id comes back as a long and is then wrapped in an EntityId; enabled is
        // bound as a boolean.
        long id = jdbcOperations.insertOneReturningId(INSERT, SqlParameters.of(replication.getSourceJpd(), replication.getTargetJpd(),
                replication.getUrl(), replication.getRepoKey(), replication.getReplicationType(), replication.isEnabled()));
        replication.setId(EntityId.of(id));
    }
}
