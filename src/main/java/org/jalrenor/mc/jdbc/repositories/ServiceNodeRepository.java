/*
 * Inserts service nodes, and exposes the column list and mapper that JpdServiceNodeRepository uses
 * to read them as the last columns of its join.
 */
package org.jalrenor.mc.jdbc.repositories;

import java.sql.Connection;

import org.intellij.lang.annotations.Language;

/**
 * Writes mc_service_node.
 */
public class ServiceNodeRepository {
    /** The columns {@link #ROW_MAPPER} reads, of mc_service_node aliased as n. */
    static final String COLUMNS = "n.id, n.service_id_ref, n.node_id, n.node_state";

    /**
     * Reads four columns from col. A NULL node_state maps to a null state; any other text must
     * match a ServiceNodeState name, or valueOf throws.
     */
    static final RowMapper<ServiceNode> ROW_MAPPER = (rs, rowNum, col) -> ServiceNode.builder()
            .id(rs.getLong(col))
            .serviceIdRef(rs.getString(col + 1))
            .nodeId(rs.getString(col + 2))
            .state(rs.getString(col + 3) == null ? null : ServiceNodeState.valueOf(rs.getString(col + 3)))
            .build();

    @Language("SQL")
    private static final String INSERT = "INSERT INTO mc_service_node (service_id_ref, node_id, node_state) VALUES (?, ?, ?)";

    private final JdbcOperations jdbcOperations;

    public ServiceNodeRepository(Connection connection) {
        this.jdbcOperations = new JdbcOperations(connection);
    }

    public void create(ServiceNode serviceNode) throws DuplicateKeyException, IntegrityViolationException, TransactionDeadlockException {
        // The state is bound by its name, or as NULL when there is none.
        jdbcOperations.insertOne(INSERT, SqlParameters.of(serviceNode.getServiceIdRef(), serviceNode.getNodeId(), serviceNode.getState()));
    }
}
