/*
 * Replaces the stored entitlement set of one JPD and reports whether that JPD is new enough to
 * have entitlements. The write is a single DatabaseJobRunner transaction that deletes every
 * entitlement row of the JPD and then inserts one row per entitlement. The capability check goes
 * to MinVersionRepository with the fixed VERSION_REQUIRED. The public constructor builds its own
 * runner and version repository from the DataSource, and the private all-args constructor receives
 * them ready-made.
 */
package org.jalrenor.mc.jdbc.repositories;

import java.util.Set;

import javax.sql.DataSource;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;

import org.intellij.lang.annotations.Language;
import org.jalrenor.primitives.JpdId;
import org.jalrenor.primitives.Version;

@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class MonitoringEntitlementsRepository implements org.jalrenor.mc.monitoring.entitlement.Repository {

    @Language("SQL")
    private static final String DELETE_QUERY = "DELETE FROM mc_jpd_entitlement WHERE jpd_id_ref = ?";

    @Language("SQL")
    private static final String INSERT_QUERY = "INSERT INTO mc_jpd_entitlement (jpd_id_ref, entitlement) VALUES (?, ?)";

    /**
     * Minimum JPD version (with JFConnect) required for entitlements.
     */
    private static final Version VERSION_REQUIRED = new Version("7.25.0");

    private final DataSource dataSource;
    private final DatabaseJobRunner databaseJobRunner;
    private final MinVersionRepository minVersionRepository;

    public MonitoringEntitlementsRepository(DataSource dataSource) {
        this(dataSource, new DatabaseJobRunner(), new MinVersionRepository(dataSource));
    }

    @Override
    public void updateEntitlements(JpdId jpdId, Set<String> entitlements) {
        // Delete and inserts run as one job in a transaction. Deadlocks go to RETHROW_DEADLOCK,
        // while the PDN usage and topology repositories pass IGNORE_SAFELY instead.
        databaseJobRunner.runJobInTransaction(
                dataSource,
                DatabaseWriteJob.builder()
                        .name(String.format("Replace entitlement data of %s", jpdId))
                        .main(connection -> {
                            JdbcOperations jdbcOperations = new JdbcOperations(connection);
                            // Deleting first makes the call a full replace: entitlements missing
                            // from the new set disappear, and an empty set leaves the JPD with no
                            // rows at all.
                            jdbcOperations.deleteMany(DELETE_QUERY, SqlParameters.of(jpdId.getKey()));

                            for (String entitlement : entitlements) {
                                // Each entitlement becomes its own row. Since the input is a Set,
                                // the same value is never inserted twice for one JPD.
                                jdbcOperations.insertOne(
                                        INSERT_QUERY,
                                        SqlParameters.of(jpdId.getKey(), entitlement));
                            }
                        })
                        .failureHandler(DatabaseWriteJob.FailureHandler.RETHROW_DEADLOCK)
                        .build());
    }

    @Override
    public boolean isEntitlementCapable(JpdId jpdId) {
        // Capability is decided only by this version check. updateEntitlements does not consult
        // it, so callers that want to skip older JPDs must ask first.
        return minVersionRepository.hasMinVersionWithJFConnect(jpdId, VERSION_REQUIRED);
    }

}
