/*
 * Lists every mc_jpd row ordered by jpd_id. It also exposes COLUMNS, COLUMN_COUNT and ROW_MAPPER
 * to the package, so a query can select the JPD columns alongside others. Such a query can then
 * map them from any start column.
 */
package org.jalrenor.mc.jdbc.repositories;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.List;

import org.intellij.lang.annotations.Language;

/**
 * Reads mc_jpd.
 */
public class JpdRepository {
    /** The columns {@link #ROW_MAPPER} reads, of mc_jpd aliased as jpd. */
    static final String COLUMNS = "jpd.jpd_id, jpd.jpd_name, jpd.url, jpd.legacy, jpd.registration_time";
    /**
     * Must equal the number of names in COLUMNS. A mapper for columns selected after them starts
     * at col + COLUMN_COUNT, so col 1 gives 6.
     */
    static final int COLUMN_COUNT = 5;

    static final RowMapper<Jpd> ROW_MAPPER = (rs, rowNum, col) -> {
        // A null registration_time becomes a null Instant instead of failing in toInstant.
        Timestamp registrationTime = rs.getTimestamp(col + 4);
        return Jpd.builder()
                .jpdId(rs.getLong(col))
                .name(rs.getString(col + 1))
                .url(rs.getString(col + 2))
                .legacy(rs.getBoolean(col + 3))
                .registrationTime(registrationTime == null ? null : registrationTime.toInstant())
                .build();
    };

    @Language("SQL")
    private static final String FIND_ALL = "SELECT " + COLUMNS + " FROM mc_jpd jpd ORDER BY jpd.jpd_id";

    private final JdbcOperations jdbcOperations;

    // mc_jpd ids come from its BIGSERIAL column, so the generator is not used
    public JpdRepository(Connection connection, IdGenerator idGenerator) {
        this.jdbcOperations = new JdbcOperations(connection);
    }

    public List<Jpd> findAll() {
        // No rows gives an empty list.
        return jdbcOperations.query(FIND_ALL, SqlParameters.emptySqlParameters(), ROW_MAPPER);
    }
}
