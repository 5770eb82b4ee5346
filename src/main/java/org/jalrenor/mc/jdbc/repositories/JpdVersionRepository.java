/*
 * Deletes all version rows of one JPD, or inserts one version row. Integrity and deadlock failures
 * reach the caller as checked exceptions.
 */
package org.jalrenor.mc.jdbc.repositories;

import java.sql.Connection;

import org.intellij.lang.annotations.Language;

/**
 * Writes mc_jpd_version.
 */
public class JpdVersionRepository {
    @Language("SQL")
    private static final String DELETE_BY_JPD_ID = "DELETE FROM mc_jpd_version WHERE jpd_id_ref = ?";
    @Language("SQL")
    private static final String INSERT = "INSERT INTO mc_jpd_version (jpd_id_ref, jpd_version) VALUES (?, ?)";

    private final JdbcOperations jdbcOperations;

    public JpdVersionRepository(Connection connection) {
        this.jdbcOperations = new JdbcOperations(connection);
    }

    public void deleteByJpdId(Long jpdId) throws IntegrityViolationException, TransactionDeadlockException {
        jdbcOperations.deleteMany(DELETE_BY_JPD_ID, SqlParameters.of(jpdId));
    }

    public void create(JpdVersion jpdVersion) throws DuplicateKeyException, IntegrityViolationException, TransactionDeadlockException {
        // The JPD id goes first, then the version text, in the order of the INSERT's column list.
        jdbcOperations.insertOne(INSERT, SqlParameters.of(jpdVersion.getJpdId(), jpdVersion.getVersion()));
    }
}
