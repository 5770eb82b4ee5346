/*
 * Deletes a JPD's issues of one type and inserts new ones on a connection the caller owns. Both
 * methods turn IntegrityViolationException into the unchecked UnrecoverableRepositoryException.
 * Callers are therefore left to handle only duplicates and deadlocks, for example through a
 * DatabaseWriteJob FailureHandler.
 */
package org.jalrenor.mc.jdbc.repositories;

import java.sql.Connection;

import org.intellij.lang.annotations.Language;

/**
 * Writes mc_jpd_issue.
 */
public class JpdIssueRepository {
    @Language("SQL")
    private static final String DELETE_BY_JPD_ID_AND_TYPE = "DELETE FROM mc_jpd_issue WHERE jpd_id_ref = ? AND issue_type = ?";
    @Language("SQL")
    private static final String INSERT = "INSERT INTO mc_jpd_issue (jpd_id_ref, issue_type, message) VALUES (?, ?, ?)";

    private final JdbcOperations jdbcOperations;

    public JpdIssueRepository(Connection connection) {
        this.jdbcOperations = new JdbcOperations(connection);
    }

    public void deleteByJpdIdAndType(Long jpdId, JpdIssueType type) throws TransactionDeadlockException {
        // Deleting nothing is fine. Only a deadlock stays checked, so RETHROW_DEADLOCK can have
        // the poll retried.
        try {
            jdbcOperations.deleteMany(DELETE_BY_JPD_ID_AND_TYPE, SqlParameters.of(jpdId, type));
        } catch (IntegrityViolationException e) {
            // nothing references an issue
            throw new UnrecoverableRepositoryException(e);
        }
    }

    public void create(JpdIssue issue) throws DuplicateKeyException, TransactionDeadlockException {
        try {
            jdbcOperations.insertOne(INSERT, SqlParameters.of(issue.getJpdId(), issue.getType(), issue.getMessage()));
        } catch (IntegrityViolationException e) {
            // Any integrity violation here, such as an absent mc_jpd row or a null column, becomes
            // unchecked. A FailureHandler therefore cannot swallow it the way it swallows
            // IntegrityViolationException.
            throw new UnrecoverableRepositoryException("No JPD " + issue.getJpdId() + " for issue " + issue, e);
        }
    }
}
