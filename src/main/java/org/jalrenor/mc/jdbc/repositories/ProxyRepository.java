/*
 * Reads, deletes and inserts mc_proxy rows through one JdbcOperations bound to the given
 * connection. FIND orders the rows by id, delete empties the whole table, and create inserts a row
 * whose id the database assigns. In both writes an integrity violation becomes the unchecked
 * UnrecoverableRepositoryException.
 */
package org.jalrenor.mc.jdbc.repositories;

import java.sql.Connection;

import javax.annotation.Nullable;

import org.intellij.lang.annotations.Language;

/**
 * Reads and writes mc_proxy, which holds at most the home JPD's default proxy.
 */
public class ProxyRepository {
    @Language("SQL")
    private static final String FIND = "SELECT id, proxy_key, host, port, username, password, nt_host, nt_domain FROM mc_proxy ORDER BY id";
    @Language("SQL")
    private static final String DELETE = "DELETE FROM mc_proxy";
    @Language("SQL")
    private static final String INSERT = "INSERT INTO mc_proxy (proxy_key, host, port, username, password, nt_host, nt_domain) "
            + "VALUES (?, ?, ?, ?, ?, ?, ?)";

    /**
     * Columns are read by position in FIND's order, starting at col with id. A NULL port reads as
     * 0, which is what getInt returns for SQL NULL.
     */
    private static final RowMapper<Proxy> ROW_MAPPER = (rs, rowNum, col) -> Proxy.builder()
            .id(rs.getLong(col))
            .key(rs.getString(col + 1))
            .host(rs.getString(col + 2))
            .port(rs.getInt(col + 3))
            .username(rs.getString(col + 4))
            .password(rs.getString(col + 5))
            .ntHost(rs.getString(col + 6))
            .ntDomain(rs.getString(col + 7))
            .build();

    private final JdbcOperations jdbcOperations;

    public ProxyRepository(Connection connection) {
        this.jdbcOperations = new JdbcOperations(connection);
    }

    @Nullable
    public Proxy find() {
        return jdbcOperations.queryForObject(FIND, SqlParameters.emptySqlParameters(), ROW_MAPPER);
    }

    public void delete() throws TransactionDeadlockException {
        try {
            jdbcOperations.deleteMany(DELETE, SqlParameters.emptySqlParameters());
        } catch (IntegrityViolationException e) {
            // nothing references a proxy
            throw new UnrecoverableRepositoryException(e);
        }
    }

    /**
     * Duplicate keys and deadlocks reach the caller; any other integrity violation is wrapped,
     * with the proxy key in its message.
     */
    public void create(Proxy proxy) throws DuplicateKeyException, TransactionDeadlockException {
        try {
            // The id is left out, so the parameters start with the key and follow the INSERT's
            // column list.
            jdbcOperations.insertOne(INSERT, SqlParameters.of(proxy.getKey(), proxy.getHost(), proxy.getPort(),
                    proxy.getUsername(), proxy.getPassword(), proxy.getNtHost(), proxy.getNtDomain()));
        } catch (IntegrityViolationException e) {
            throw new UnrecoverableRepositoryException("Invalid proxy " + proxy.getKey(), e);
        }
    }
}
