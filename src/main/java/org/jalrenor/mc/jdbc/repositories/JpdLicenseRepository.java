/*
 * Reads and replaces a JPD's license rows on a connection the caller owns. Deleting by JPD and
 * creating go through JdbcOperations write paths, so constraint and deadlock failures stay checked
 * for the caller. findByJpdId maps each row positionally with ROW_MAPPER. Because the connection
 * is shared, a delete followed by creates commits or rolls back together with the caller's
 * transaction.
 */
package org.jalrenor.mc.jdbc.repositories;

import java.sql.Connection;
import java.time.LocalDate;
import java.util.List;

import org.intellij.lang.annotations.Language;

/**
 * Reads and writes mc_jpd_license.
 */
public class JpdLicenseRepository {
    @Language("SQL")
    private static final String DELETE_BY_JPD_ID = "DELETE FROM mc_jpd_license WHERE jpd_ref = ?";
    @Language("SQL")
    private static final String INSERT = "INSERT INTO mc_jpd_license "
            + "(jpd_ref, license_hash, node_id, license_type, valid_through, licensed_to) VALUES (?, ?, ?, ?, ?, ?)";
    /**
     * ORDER BY id keeps the list order the same between reads.
     */
    @Language("SQL")
    private static final String FIND_BY_JPD_ID = "SELECT id, jpd_ref, license_hash, node_id, license_type, valid_through, licensed_to "
            + "FROM mc_jpd_license WHERE jpd_ref = ? ORDER BY id";

    /**
     * Reads by position from col through col + 6, in the FIND_BY_JPD_ID column order, so adding a
     * column there means shifting these offsets. A null license_type stays null, and a name
     * unknown to LicenseType makes valueOf throw IllegalArgumentException.
     */
    private static final RowMapper<JpdLicense> ROW_MAPPER = (rs, rowNum, col) -> JpdLicense.builder()
            .id(rs.getLong(col))
            .jpdIdRef(rs.getLong(col + 1))
            .licenseHash(rs.getString(col + 2))
            .nodeId(rs.getString(col + 3))
            .type(rs.getString(col + 4) == null ? null : LicenseType.valueOf(rs.getString(col + 4)))
            .validThrough(rs.getObject(col + 5, LocalDate.class))
            .licensedTo(rs.getString(col + 6))
            .build();

    private final JdbcOperations jdbcOperations;

    public JpdLicenseRepository(Connection connection) {
        this.jdbcOperations = new JdbcOperations(connection);
    }

    /**
     * When this runs before create in one transaction, a failed insert rolls this delete back too.
     */
    public void deleteByJpdId(Long jpdId) throws IntegrityViolationException, TransactionDeadlockException {
        jdbcOperations.deleteMany(DELETE_BY_JPD_ID, SqlParameters.of(jpdId));
    }

    public void create(JpdLicense license) throws DuplicateKeyException, IntegrityViolationException, TransactionDeadlockException {
        // The binding order must follow the INSERT column list: jpd_ref, license_hash, node_id,
        // license_type, valid_through, licensed_to.
        jdbcOperations.insertOne(INSERT, SqlParameters.of(license.getJpdIdRef(), license.getLicenseHash(), license.getNodeId(),
                license.getType(), license.getValidThrough(), license.getLicensedTo()));
    }

    public List<JpdLicense> findByJpdId(Long jpdId) {
        // A JPD without licenses gives an empty list, not null.
        return jdbcOperations.query(FIND_BY_JPD_ID, SqlParameters.of(jpdId), ROW_MAPPER);
    }
}
