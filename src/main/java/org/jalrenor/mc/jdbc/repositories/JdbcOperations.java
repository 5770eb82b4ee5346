/*
 * Wraps one JDBC connection for the repositories. Each method prepares, binds through
 * SqlParameters, executes and closes its own statement. Reads turn every SQLException into the
 * unchecked UnrecoverableRepositoryException. Writes go through translate, so constraint and
 * deadlock failures reach callers as checked exceptions they can catch or hand to a
 * DatabaseWriteJob FailureHandler. Row mappers get the row index and start column 1, which lets a
 * mapper read a column block that starts anywhere.
 */
package org.jalrenor.mc.jdbc.repositories;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

/**
 * Runs statements on one connection and sorts their failures by SQLState: 23505 → {@link DuplicateKeyException};
 * 23503, 23502, 23514 → {@link IntegrityViolationException}; 40P01, 40001 → {@link TransactionDeadlockException};
 * anything else → {@link UnrecoverableRepositoryException}.
 */
public class JdbcOperations {
    /**
     * Never closed here; whoever opened the connection closes it, as DatabaseJobRunner does with
     * try-with-resources.
     */
    private final Connection connection;

    public JdbcOperations(Connection connection) {
        this.connection = connection;
    }

    public <T> List<T> query(String sql, SqlParameters parameters, RowMapper<T> rowMapper) {
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            parameters.bind(statement);
            try (ResultSet rs = statement.executeQuery()) {
                List<T> rows = new ArrayList<>();
                while (rs.next()) {
                    // The row index is the count collected so far (0, 1, 2…), and every mapper
                    // starts reading at column 1.
                    rows.add(rowMapper.mapRow(rs, rows.size(), 1));
                }
                return rows;
            }
        } catch (SQLException e) {
            // Reads do not sort by SQLState, so a deadlock during a query also becomes unchecked.
            throw new UnrecoverableRepositoryException(describe(sql, parameters), e);
        }
    }

    /**
     * @return the first row's value, or null when there is no row
     */
    @Nullable
    public <T> T queryForObject(String sql, SqlParameters parameters, RowMapper<T> rowMapper) {
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            parameters.bind(statement);
            // Lets the driver stop after one row. A mapper that returns null is indistinguishable
            // from no row.
            statement.setMaxRows(1);
            try (ResultSet rs = statement.executeQuery()) {
                return rs.next() ? rowMapper.mapRow(rs, 0, 1) : null;
            }
        } catch (SQLException e) {
            throw new UnrecoverableRepositoryException(describe(sql, parameters), e);
        }
    }

    public void insertOne(String sql, SqlParameters parameters)
            throws DuplicateKeyException, IntegrityViolationException, TransactionDeadlockException {
        int count = update(sql, parameters);
        // A count of 0 or 2 is reported as unrecoverable, unlike constraint failures, which stay
        // checked.
        if (count != 1) {
            throw new UnrecoverableRepositoryException("Inserted " + count + " rows instead of one: " + describe(sql, parameters));
        }
    }

    /**
     * Inserts one row and returns the value of its generated {@code id} column.
     */
    public long insertOneReturningId(String sql, SqlParameters parameters)
            throws DuplicateKeyException, IntegrityViolationException, TransactionDeadlockException {
        // Naming the id column asks the driver to return it as a generated key, so the table's key
        // column must be called id.
        try (PreparedStatement statement = connection.prepareStatement(sql, new String[]{"id"})) {
            parameters.bind(statement);
            statement.executeUpdate();
            try (ResultSet keys = statement.getGeneratedKeys()) {
                // This exception is not an SQLException, so it passes the catch below unchanged.
                if (!keys.next()) {
                    throw new UnrecoverableRepositoryException("No id generated: " + describe(sql, parameters));
                }
                return keys.getLong(1);
            }
        } catch (SQLException e) {
            // translate throws the three checked kinds itself and returns the unrecoverable one,
            // which this throw then raises.
            throw translate(e, sql, parameters);
        }
    }

    public int deleteMany(String sql, SqlParameters parameters) throws IntegrityViolationException, TransactionDeadlockException {
        try {
            return update(sql, parameters);
        } catch (DuplicateKeyException e) {
            // deleteMany does not declare DuplicateKeyException, so a 23505 during a delete is
            // rewrapped unchecked.
            throw new UnrecoverableRepositoryException(e);
        }
    }

    public int updateMany(String sql, SqlParameters parameters)
            throws DuplicateKeyException, IntegrityViolationException, TransactionDeadlockException {
        return update(sql, parameters);
    }

    private int update(String sql, SqlParameters parameters)
            throws DuplicateKeyException, IntegrityViolationException, TransactionDeadlockException {
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            parameters.bind(statement);
            return statement.executeUpdate();
        } catch (SQLException e) {
            throw translate(e, sql, parameters);
        }
    }

    /**
     * Returning rather than throwing the default case lets callers write "throw translate(...)",
     * keeping the compiler satisfied that the catch block ends.
     */
    private static UnrecoverableRepositoryException translate(SQLException e, String sql, SqlParameters parameters)
            throws DuplicateKeyException, IntegrityViolationException, TransactionDeadlockException {
        String message = describe(sql, parameters);
        // A null SQLState maps to "" so the String switch does not throw NullPointerException and
        // falls to default.
        String state = e.getSQLState() == null ? "" : e.getSQLState();
        switch (state) {
            // For example, inserting a row whose unique value already exists reports 23505 and
            // surfaces as DuplicateKeyException.
            case "23505" -> throw new DuplicateKeyException(message, e);
            case "23503", "23502", "23514" -> throw new IntegrityViolationException(message, e);
            // Deadlock (40P01) and serialization failure (40001) are both reported as
            // TransactionDeadlockException, which RETHROW_DEADLOCK rethrows so the poll is
            // retried.
            case "40P01", "40001" -> throw new TransactionDeadlockException(message, e);
            default -> {
                return new UnrecoverableRepositoryException(message, e);
            }
        }
    }

    private static String describe(String sql, SqlParameters parameters) {
        // Concatenation uses SqlParameters.toString, so the bound values appear in exception
        // messages.
        return "Statement failed: " + sql + " with " + parameters;
    }
}
