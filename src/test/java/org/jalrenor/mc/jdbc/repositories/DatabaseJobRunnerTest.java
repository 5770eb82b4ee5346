/*
 * Runs DatabaseWriteJob instances through DatabaseJobRunner on the real test database and checks
 * how each failure handler treats a failure. Each job first inserts a row into mc_jpd and then
 * fails, so a row count of zero afterwards shows the transaction was rolled back, whether the
 * exception was swallowed or rethrown. The failures are real server-side errors, raised by
 * PL/pgSQL with a chosen SQLState or caused by the inserts themselves.
 */
package org.jalrenor.mc.jdbc.repositories;

import static org.jalrenor.mc.jdbc.repositories.DatabaseWriteJob.FailureHandler.IGNORE_SAFELY;
import static org.jalrenor.mc.jdbc.repositories.DatabaseWriteJob.FailureHandler.RETHROW_DEADLOCK;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import javax.sql.DataSource;

import org.jalrenor.mc.TestDatabase;
import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/** The write-job failure handlers, on failures with the SQLState PostgreSQL really reports. */
class DatabaseJobRunnerTest {
    private static final String INSERT_JPD = "INSERT INTO mc_jpd (jpd_id, url) VALUES (?, 'http://a/')";
    /**
     * Anonymous PL/pgSQL block that fails with the SQLState put in by String.format, so the driver
     * reports exactly that code.
     */
    private static final String RAISE = "DO $$ BEGIN RAISE EXCEPTION 'raised' USING ERRCODE = '%s'; END $$";

    /**
     * JUnit creates a new instance for each test method, so every test gets freshly emptied
     * tables.
     */
    private final DataSource dataSource = TestDatabase.cleanDataSource();
    private final JdbcTemplate jdbc = new JdbcTemplate(dataSource);

    private void run(DatabaseWriteJob.FailureHandler handler, DatabaseWriteJob.Main main) {
        new DatabaseJobRunner().runJobInTransaction(dataSource,
                DatabaseWriteJob.builder().name("test job").main(main).failureHandler(handler).build());
    }

    private static DatabaseWriteJob.Main insertJpdThenRaise(String sqlState) {
        return connection -> {
            JdbcOperations ops = new JdbcOperations(connection);
            ops.insertOne(INSERT_JPD, SqlParameters.of(1L));
            ops.updateMany(String.format(RAISE, sqlState), SqlParameters.emptySqlParameters());
        };
    }

    private int jpdCount() {
        return jdbc.queryForObject("SELECT count(*) FROM mc_jpd", Integer.class);
    }

    @Test
    void duplicateKeyAndIntegrityViolationAreSwallowedAfterRollback() {
        // The second insert repeats jpd_id 1, a duplicate key that IGNORE_SAFELY swallows after
        // rolling back the first insert.
        run(IGNORE_SAFELY, connection -> {
            JdbcOperations ops = new JdbcOperations(connection);
            ops.insertOne(INSERT_JPD, SqlParameters.of(1L));
            ops.insertOne(INSERT_JPD, SqlParameters.of(1L));
        });
        // The version row points at jpd_id 99, which no row has, an integrity violation that
        // RETHROW_DEADLOCK is expected to swallow as well.
        run(RETHROW_DEADLOCK, connection -> {
            JdbcOperations ops = new JdbcOperations(connection);
            ops.insertOne(INSERT_JPD, SqlParameters.of(1L));
            ops.insertOne("INSERT INTO mc_jpd_version (jpd_id_ref, jpd_version) VALUES (?, '7.0.0')", SqlParameters.of(99L));
        });
        assertEquals(0, jpdCount());
    }

    @Test
    void deadlockIsRethrownOnlyByRethrowDeadlock() {
        // 40P01 is PostgreSQL's deadlock_detected code; under IGNORE_SAFELY the run returns
        // normally.
        run(IGNORE_SAFELY, insertJpdThenRaise("40P01"));
        // 40001 (serialization_failure) comes out of RETHROW_DEADLOCK as an
        // UnrecoverableRepositoryException whose cause is a TransactionDeadlockException.
        UnrecoverableRepositoryException e = assertThrows(UnrecoverableRepositoryException.class,
                () -> run(RETHROW_DEADLOCK, insertJpdThenRaise("40001")));
        assertInstanceOf(TransactionDeadlockException.class, e.getCause());
        assertEquals(0, jpdCount());
    }

    @Test
    void otherFailuresPropagateAsUnrecoverable() {
        // 22012 (division_by_zero) still propagates under IGNORE_SAFELY, wrapped as
        // UnrecoverableRepositoryException.
        assertThrows(UnrecoverableRepositoryException.class, () -> run(IGNORE_SAFELY, insertJpdThenRaise("22012")));
        // An exception thrown by the job's own code, not by SQL, is wrapped the same way.
        assertThrows(UnrecoverableRepositoryException.class, () -> run(IGNORE_SAFELY, connection -> {
            new JdbcOperations(connection).insertOne(INSERT_JPD, SqlParameters.of(1L));
            throw new IllegalStateException("bug");
        }));
        assertEquals(0, jpdCount());
    }
}
