/*
 * Deletes a JPD's custom URL rows and inserts new ones through JdbcOperations, on a connection the
 * caller owns. Commit and rollback stay with the caller, for example a DatabaseWriteJob run by
 * DatabaseJobRunner. Constraint failures surface as the checked exceptions that JdbcOperations
 * sorts by SQLState.
 */
package org.jalrenor.mc.jdbc.repositories;

import java.sql.Connection;

import org.intellij.lang.annotations.Language;

/**
 * Writes mc_custom_jpd_url.
 */
public class CustomJpdUrlRepository {
    @Language("SQL")
    private static final String DELETE_BY_JPD_ID = "DELETE FROM mc_custom_jpd_url WHERE jpd_id_ref = ?";
    @Language("SQL")
    private static final String INSERT = "INSERT INTO mc_custom_jpd_url (jpd_id_ref, url) VALUES (?, ?)";

    private final JdbcOperations jdbcOperations;

    public CustomJpdUrlRepository(Connection connection) {
        this.jdbcOperations = new JdbcOperations(connection);
    }

    public void deleteByJpdId(Long jpdId) throws IntegrityViolationException, TransactionDeadlockException {
        // Deleting zero rows is not an error, and the count deleteMany returns is dropped.
        jdbcOperations.deleteMany(DELETE_BY_JPD_ID, SqlParameters.of(jpdId));
    }

    public void create(CustomJpdUrl customJpdUrl) throws DuplicateKeyException, IntegrityViolationException, TransactionDeadlockException {
        // insertOne demands a count of exactly one and throws UnrecoverableRepositoryException
        // otherwise.
        jdbcOperations.insertOne(INSERT, SqlParameters.of(customJpdUrl.getJpdId(), customJpdUrl.getUrl()));
    }
}
