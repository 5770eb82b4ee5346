/*
 * Stores the latest edge status payload of a JPD and decides whether the JPD's versions allow edge
 * status collection. upsert runs a delete and then an insert for the JPD's key inside one
 * transactional write job. isEdgeStatusCapable hands both of its version checks to a
 * MinVersionRepository built on the same DataSource.
 */
package org.jalrenor.mc.jdbc.repositories;

import javax.sql.DataSource;

import org.intellij.lang.annotations.Language;
import org.jalrenor.mc.monitoring.model.EdgeStatusEntity;
import org.jalrenor.primitives.JpdId;
import org.jalrenor.primitives.Version;

public class JpdEdgeStatusRepository {
    private final DataSource dataSource;
    private final DatabaseJobRunner databaseJobRunner;
    private final MinVersionRepository minVersionRepository;

    @Language("SQL")
    private static final String DELETE_EDGE_STATUS_BY_JPD_ID = "DELETE FROM mc_jpd_edge_status WHERE jpd_id_ref = ?";
    @Language("SQL")
    private static final String INSERT_CUSTOM_DATA = "INSERT INTO mc_jpd_edge_status (jpd_id_ref, collect_timestamp, custom_data) VALUES (?, ?, ?)";
    /**
     * These are the version bounds given to the capability checks: 7.19.0 is passed as the
     * replicator minimum, and 7.29.9 is passed as the tracker version in both checks.
     */
    private static final Version REPLICATOR_MIN_VERSION_REQUIRED = new Version("7.19.0");
    private static final Version TRACKER_VERSION_REQUIRED = new Version("7.29.9");

    public JpdEdgeStatusRepository(DataSource dataSource) {
        this.dataSource = dataSource;
        this.databaseJobRunner =  new DatabaseJobRunner();
        minVersionRepository = new MinVersionRepository(dataSource);
    }

    public void upsert(EdgeStatusEntity customData) {
        Long jpdId = customData.getJpdId().getKey();
        // Every row for the key is deleted before the insert in the same transaction, so the new
        // row becomes the JPD's only edge status row and repeated calls replace rather than
        // accumulate.
        databaseJobRunner.runJobInTransaction(dataSource, DatabaseWriteJob.builder().name(String.format("Replace edge status of %s", jpdId))
                .main(connection -> {
                    JdbcOperations ops = new JdbcOperations(connection);
                    ops.deleteMany(DELETE_EDGE_STATUS_BY_JPD_ID, SqlParameters.of(jpdId));
                    ops.insertOne(INSERT_CUSTOM_DATA, SqlParameters.of(jpdId,
                            customData.getCollectTimestamp(), customData.getCustomData()
                    ));
                })
                .failureHandler(DatabaseWriteJob.FailureHandler.IGNORE_SAFELY)
                .build());
    }

    public boolean isEdgeStatusCapable(JpdId jpdId) {
        // The || short-circuits, so the tracker check queries only when the range-and-replicator
        // check returns false.
        return (minVersionRepository.isWithinVersionRangeAndHasReplicator(jpdId, REPLICATOR_MIN_VERSION_REQUIRED, TRACKER_VERSION_REQUIRED)
                || minVersionRepository.hasMinVersionAndTracker(jpdId, TRACKER_VERSION_REQUIRED));
    }
}
