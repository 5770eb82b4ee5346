/*
 * Inserts mc_service rows and deletes all rows of one JPD. It also shares its column list, column
 * count and mapper with the joined reader in JpdServiceNodeRepository.
 */
package org.jalrenor.mc.jdbc.repositories;

import java.sql.Connection;

import org.intellij.lang.annotations.Language;

/**
 * Writes mc_service.
 */
public class ServiceRepository {
    /** The columns {@link #ROW_MAPPER} reads, of mc_service aliased as s. */
    static final String COLUMNS = "s.service_id, s.jpd_id_ref, s.service_type, s.version, s.revision";
    /**
     * Must equal both the number of entries in COLUMNS and the number of columns ROW_MAPPER reads.
     * JpdServiceNodeRepository adds it to find where the node columns begin.
     */
    static final int COLUMN_COUNT = 5;

    /**
     * Reads columns in COLUMNS order from col. A NULL jpd_id_ref reads as 0, and a service_type
     * that is NULL or not a ServiceType name makes valueOf throw.
     */
    static final RowMapper<Service> ROW_MAPPER = (rs, rowNum, col) -> Service.builder()
            .serviceId(rs.getString(col))
            .jpdIdRef(rs.getLong(col + 1))
            .type(ServiceType.valueOf(rs.getString(col + 2)))
            .version(rs.getString(col + 3))
            .revision(rs.getString(col + 4))
            .build();

    @Language("SQL")
    private static final String DELETE_BY_JPD_ID = "DELETE FROM mc_service WHERE jpd_id_ref = ?";
    @Language("SQL")
    private static final String INSERT =
            "INSERT INTO mc_service (service_id, jpd_id_ref, service_type, version, revision) VALUES (?, ?, ?, ?, ?)";

    private final JdbcOperations jdbcOperations;

    public ServiceRepository(Connection connection) {
        this.jdbcOperations = new JdbcOperations(connection);
    }

    public void deleteByJpdId(Long jpdId) throws IntegrityViolationException, TransactionDeadlockException {
        jdbcOperations.deleteMany(DELETE_BY_JPD_ID, SqlParameters.of(jpdId));
    }

    public void create(Service service) throws DuplicateKeyException, IntegrityViolationException, TransactionDeadlockException {
        // The type is bound as its constant name, which ROW_MAPPER's valueOf reads back.
        jdbcOperations.insertOne(INSERT, SqlParameters.of(service.getServiceId(), service.getJpdIdRef(), service.getType(),
                service.getVersion(), service.getRevision()));
    }
}
