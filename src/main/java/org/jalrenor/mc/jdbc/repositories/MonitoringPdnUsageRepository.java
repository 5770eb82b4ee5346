/*
 * Saves a JPD's PDN usage report across three tables (total, per month, per year) and decides
 * whether a JPD can produce such reports. upsert first looks up the JPD's Artifactory service id
 * in a separate job. Only when an id is found does it run one transaction that clears all three
 * tables for the JPD and reinserts the report, with failures handled by IGNORE_SAFELY. Capability
 * combines two MinVersionRepository checks that share TRACKER_VERSION_REQUIRED as their boundary.
 * The package-private constructor lets code in this package inject the runner and version
 * repository.
 */
package org.jalrenor.mc.jdbc.repositories;

import java.util.Optional;

import javax.sql.DataSource;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.intellij.lang.annotations.Language;
import org.jalrenor.mc.monitoring.model.PdnUsageReportEntity;
import org.jalrenor.primitives.JpdId;
import org.jalrenor.primitives.Version;

@RequiredArgsConstructor(access = AccessLevel.PACKAGE)
@Slf4j
public class MonitoringPdnUsageRepository {

    @Language("SQL")
    private static final String DELETE_USAGE_BY_JPD_ID = "DELETE FROM mc_jpd_pdn_usage WHERE jpd_id_ref = ?";

    @Language("SQL")
    private static final String DELETE_USAGE_MONTH_BY_JPD_ID = "DELETE FROM mc_jpd_pdn_usage_month WHERE jpd_id_ref = ?";

    @Language("SQL")
    private static final String DELETE_USAGE_YEAR_BY_JPD_ID = "DELETE FROM mc_jpd_pdn_usage_year WHERE jpd_id_ref = ?";

    @Language("SQL")
    private static final String INSERT_USAGE = "INSERT INTO mc_jpd_pdn_usage " +
            "(jpd_id_ref, collect_timestamp, download_size, service_id) " +
            "VALUES (?, ?, ?, ?)";

    @Language("SQL")
    private static final String INSERT_USAGE_MONTH = "INSERT INTO mc_jpd_pdn_usage_month " +
            "(jpd_id_ref, collect_year, collect_month, download_size) " +
            "VALUES (?, ?, ?, ?)";

    @Language("SQL")
    private static final String INSERT_USAGE_YEAR = "INSERT INTO mc_jpd_pdn_usage_year " +
            "(jpd_id_ref, collect_year, download_size) " +
            "VALUES (?, ?, ?)";

    /**
     * Passed together with TRACKER_VERSION_REQUIRED to the Replicator range check. The Tracker
     * constant is the range's upper argument there and the minimum of the Tracker check, so the
     * two routes meet at that one version.
     */
    private static final Version REPLICATOR_MIN_VERSION_REQUIRED = new Version("7.28.0");

    // Tracker replaces Replicator from this version
    private static final Version TRACKER_VERSION_REQUIRED = new Version("7.29.9");

    private final DataSource dataSource;
    private final DatabaseJobRunner databaseJobRunner;
    private final MinVersionRepository minVersionRepository;

    public MonitoringPdnUsageRepository(DataSource dataSource) {
        this(dataSource, new DatabaseJobRunner(), new MinVersionRepository(dataSource));
    }

    /**
     * Replace all PDN usage entries for the corresponding JPD.
     * If no corresponding Artifactory Service-ID is found in the database, the PDN usage will not be added.
     *
     * @param entity The entity with PDN usage info.
     */
    public void upsert(PdnUsageReportEntity entity) {
        // The lookup runs as its own job before the write transaction, so the id is known before
        // any rows are deleted.
        Optional<String> artifactoryServiceId = getArtifactoryServiceId(entity);

        // With no Artifactory service row for the JPD, the save is skipped with a warning, and the
        // previously stored report stays untouched.
        if (artifactoryServiceId.isEmpty()) {
            log.warn("Could not save PDN usage of {}: Artifactory Service-ID is unknown (is the JPD online?)",
                    entity.getJpdId());
            return;
        }
        // orElseThrow cannot throw here, because emptiness was handled just above.
        String serviceId = artifactoryServiceId.orElseThrow();
        // Failures in this job go to IGNORE_SAFELY, whereas entitlements and lifecycle use
        // RETHROW_DEADLOCK.
        databaseJobRunner.runJobInTransaction(
                dataSource,
                DatabaseWriteJob.builder()
                        .name("Replace PDN usage report")
                        .main(connection -> {
                            JdbcOperations ops = new JdbcOperations(connection);
                            // The JPD key is the first parameter of every delete and insert in
                            // this job.
                            Long jpdId = entity.getJpdId().getKey();

                            // All three tables are cleared, so months or years missing from the
                            // new report do not linger from an older one.
                            ops.deleteMany(DELETE_USAGE_MONTH_BY_JPD_ID, SqlParameters.of(jpdId));
                            ops.deleteMany(DELETE_USAGE_YEAR_BY_JPD_ID, SqlParameters.of(jpdId));
                            ops.deleteMany(DELETE_USAGE_BY_JPD_ID, SqlParameters.of(jpdId));

                            // Exactly one total row is written per report, carrying the service id
                            // found before the transaction.
                            ops.insertOne(
                                    INSERT_USAGE,
                                    SqlParameters.of(
                                            jpdId,
                                            entity.getCollectTimestamp(),
                                            entity.getDownloadSize(),
                                            serviceId
                                    )
                            );

                            // A null months list is treated as empty and inserts nothing, yet the
                            // deletes above have already removed the old monthly rows. For
                            // example, a report with two months and null years ends with two month
                            // rows and no year rows.
                            if (entity.getMonths() != null) {
                                for (PdnUsageReportEntity.Month m : entity.getMonths()) {
                                    ops.insertOne(
                                            INSERT_USAGE_MONTH,
                                            SqlParameters.of(
                                                    jpdId,
                                                    m.getYear(),
                                                    m.getMonth(),
                                                    m.getDownloadSize()));

                                }
                            }

                            // Same null handling for years: one row per entry, or none when the
                            // list is null.
                            if (entity.getYears() != null) {
                                for (PdnUsageReportEntity.Year m : entity.getYears()) {
                                    ops.insertOne(
                                            INSERT_USAGE_YEAR,
                                            SqlParameters.of(
                                                    jpdId,
                                                    m.getYear(),
                                                    m.getDownloadSize()));

                                }
                            }
                        })
                        .failureHandler(DatabaseWriteJob.FailureHandler.IGNORE_SAFELY)
                        .build());

    }

    private Optional<String> getArtifactoryServiceId(PdnUsageReportEntity entity) {
        // Runs through runJob rather than runJobInTransaction, since it only reads.
        return databaseJobRunner.runJob(dataSource, connection -> {
            JdbcOperations ops = new JdbcOperations(connection);
            // The service type is spliced in from the enum's name(), so the JPD key is the only
            // bound parameter.
            String getServiceId = "SELECT service_id FROM mc_service" +
                    " WHERE  mc_service.service_type = '" + ServiceType.ARTIFACTORY.name() + "'" +
                    " AND mc_service.jpd_id_ref = ?";
            String serviceId = ops.queryForObject(
                    getServiceId,
                    SqlParameters.of(entity.getJpdId().getKey()),
                    (rs, row, startColumn) -> rs.getString(startColumn));
            // A null query result becomes an empty Optional, which upsert treats as an unknown
            // service id.
            return Optional.ofNullable(serviceId);
        });
    }

    /**
     * Check whether a JPD supports PDN usage reports using the JPD version,
     * either through Replicator or through Tracker.
     *
     * @param jpdId the JPD to check
     * @return whether PDN usage reports can be stored for this JPD
     */
    public boolean isPdnCapable(JpdId jpdId) {
        // The check short-circuits, so the Tracker check runs only when the Replicator check is
        // false.
        return isReplicatorEnabled(jpdId) || isTrackerEnabled(jpdId);
    }

    private boolean isReplicatorEnabled(JpdId jpdId) {
        return minVersionRepository.isWithinVersionRangeAndHasReplicator(jpdId,
                REPLICATOR_MIN_VERSION_REQUIRED, TRACKER_VERSION_REQUIRED);
    }

    /**
     * Public, unlike the Replicator check, so callers can ask about the Tracker route alone.
     */
    public boolean isTrackerEnabled(JpdId jpdId) {
        return minVersionRepository.hasMinVersionAndTracker(jpdId, TRACKER_VERSION_REQUIRED);
    }

}
