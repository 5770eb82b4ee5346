package org.jalrenor.mc.jdbc.repositories;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import lombok.extern.slf4j.Slf4j;

/**
 * Runs database jobs, each on its own connection, closed after.
 */
@Slf4j
public class DatabaseJobRunner {

    /**
     * Runs a read on an auto-commit connection; any failure propagates as an {@link UnrecoverableRepositoryException}.
     */
    public <T> T runJob(DataSource dataSource, DatabaseReadJob<T> job) {
        try (Connection connection = dataSource.getConnection()) {
            connection.setAutoCommit(true);
            return job.run(connection);
        } catch (UnrecoverableRepositoryException e) {
            throw e;
        } catch (Exception e) {
            throw new UnrecoverableRepositoryException(e);
        }
    }

    /**
     * Runs the job in one transaction: commits it, or rolls it back on failure and hands the failure to the job's
     * {@link DatabaseWriteJob.FailureHandler}.
     */
    public void runJobInTransaction(DataSource dataSource, DatabaseWriteJob job) {
        try (Connection connection = dataSource.getConnection()) {
            connection.setAutoCommit(false);
            try {
                job.getMain().run(connection);
                connection.commit();
            } catch (Exception e) {
                rollback(connection, job, e);
                throw e;
            }
        } catch (Exception e) {
            job.getFailureHandler().handle(job.getName(), e);
        }
    }

    private static void rollback(Connection connection, DatabaseWriteJob job, Exception failure) {
        try {
            connection.rollback();
        } catch (SQLException e) {
            failure.addSuppressed(e);
            log.warn("Could not roll back job '{}'", job.getName(), e);
        }
    }
}
