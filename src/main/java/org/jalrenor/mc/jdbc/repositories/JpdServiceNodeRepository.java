/*
 * Reads every service node together with its service and that service's JPD, through one
 * inner-join query whose columns a combined row mapper splits by position. A node whose service or
 * JPD row is missing drops out of the join.
 */
package org.jalrenor.mc.jdbc.repositories;

import java.sql.Connection;
import java.util.List;

import org.intellij.lang.annotations.Language;

/**
 * Reads service nodes joined with their service and JPD.
 */
public class JpdServiceNodeRepository {
    @Language("SQL")
    private static final String SELECT = "SELECT " + JpdRepository.COLUMNS + ", " + ServiceRepository.COLUMNS + ", "
            + ServiceNodeRepository.COLUMNS
            + " FROM mc_service_node n"
            + " INNER JOIN mc_service s ON s.service_id = n.service_id_ref"
            + " INNER JOIN mc_jpd jpd ON jpd.jpd_id = s.jpd_id_ref";
    @Language("SQL")
    private static final String FIND_ALL = SELECT + " ORDER BY n.id";
    @Language("SQL")
    private static final String FIND_BY_JPD_ID_AND_SERVICE_TYPE = SELECT
            + " WHERE s.jpd_id_ref = ? AND s.service_type = ? ORDER BY n.id";

    /**
     * The three mappers read one row side by side: JPD columns start at col, service columns at
     * col plus the JPD count, and node columns after both. With col 1 and five service columns,
     * the node id is at column 6 plus the JPD count.
     */
    private static final RowMapper<JpdServiceNode> ROW_MAPPER = (rs, rowNum, col) -> new JpdServiceNode(
            JpdRepository.ROW_MAPPER.mapRow(rs, rowNum, col),
            ServiceRepository.ROW_MAPPER.mapRow(rs, rowNum, col + JpdRepository.COLUMN_COUNT),
            ServiceNodeRepository.ROW_MAPPER.mapRow(rs, rowNum, col + JpdRepository.COLUMN_COUNT + ServiceRepository.COLUMN_COUNT));

    private final JdbcOperations jdbcOperations;

    public JpdServiceNodeRepository(Connection connection) {
        this.jdbcOperations = new JdbcOperations(connection);
    }

    public List<JpdServiceNode> findAll() {
        return jdbcOperations.query(FIND_ALL, SqlParameters.emptySqlParameters(), ROW_MAPPER);
    }

    public List<JpdServiceNode> findByJpdIdAndServiceType(Long jpdId, ServiceType serviceType) {
        // The ServiceType is bound by its constant name, the same text ServiceRepository stores in
        // service_type.
        return jdbcOperations.query(FIND_BY_JPD_ID_AND_SERVICE_TYPE, SqlParameters.of(jpdId, serviceType), ROW_MAPPER);
    }
}
