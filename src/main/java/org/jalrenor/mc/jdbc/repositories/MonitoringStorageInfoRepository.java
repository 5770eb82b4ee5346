/*
 * Replaces the stored used-space value of one JPD in mc_jpd_storage. In one job passed to
 * runJobInTransaction, it first deletes every row of the JPD and then inserts a new row only when
 * the used space is not blank. A blank value therefore leaves the JPD with no storage row at all.
 */
package org.jalrenor.mc.jdbc.repositories;

import javax.sql.DataSource;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;

import org.intellij.lang.annotations.Language;
import org.jalrenor.mc.clients.storage.StorageInfo;
import org.jalrenor.mc.common.util.StringUtils;
import org.jalrenor.primitives.JpdId;

@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class MonitoringStorageInfoRepository implements org.jalrenor.mc.monitoring.storage.Repository {
    @Language("SQL")
    private static final String DELETE_QUERY = "DELETE FROM mc_jpd_storage WHERE jpd_id_ref = ?";

    @Language("SQL")
    private static final String INSERT_QUERY = "INSERT INTO mc_jpd_storage "
        + "(jpd_id_ref, used_space) "
        + "VALUES (?, ?)";

    private final DataSource dataSource;
    private final DatabaseJobRunner databaseJobRunner;

    public MonitoringStorageInfoRepository(DataSource dataSource) {
        // Wires its own DatabaseJobRunner. The all-args constructor is private.
        this(dataSource, new DatabaseJobRunner());
    }

    @Override
    public void replace(JpdId jpdId, StorageInfo storageInfo) {
        databaseJobRunner.runJobInTransaction(
            dataSource,
            DatabaseWriteJob.builder()
                .name(String.format("Replace storage info of %s", jpdId))
                .main(connection -> {
                    JdbcOperations jdbcOperations = new JdbcOperations(connection);
                    // The delete comes first so that one call leaves at most one row for the JPD,
                    // whatever was stored before.
                    jdbcOperations.deleteMany(DELETE_QUERY, SqlParameters.of(jpdId.getKey()));
                    // Blank used space is not stored as an empty value. The JPD simply keeps no
                    // row after the delete.
                    if (StringUtils.isNotBlank(storageInfo.getUsedSpace())) {
                        jdbcOperations.insertOne(INSERT_QUERY,
                            SqlParameters.of(jpdId.getKey(), storageInfo.getUsedSpace()));
                    }
                })
                .failureHandler(DatabaseWriteJob.FailureHandler.RETHROW_DEADLOCK)
                .build()
        );
    }
}
