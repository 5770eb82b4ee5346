/*
 * Checks on the real database the capability rules of JpdEdgeStatusRepository,
 * MonitoringPdnUsageRepository and MonitoringLifecycleLinkRepository. Each case inserts a fresh
 * JPD with one service, a version row and optionally a licence and an issue, then asks about that
 * JPD alone, so cases within one test do not affect each other. The results show edge status
 * depending on service type, version range, licence type and licence issues, while the lifecycle
 * link depends only on an Artifactory service and its version.
 */
package org.jalrenor.mc.jdbc.repositories;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.sql.DataSource;

import org.jalrenor.mc.TestDatabase;
import org.jalrenor.primitives.JpdId;
import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/** The capability checks of the repositories built on MinVersionRepository. */
class MinVersionRepositoryTest {
    private final DataSource dataSource = TestDatabase.cleanDataSource();
    private final JdbcTemplate jdbc = new JdbcTemplate(dataSource);

    /** A new JPD with one service of the type, the JPD version, an optional licence and an optional issue. */
    private JpdId jpd(String serviceType, String version, String licenseType, String issueType) {
        // The id is generated and returned, so a test can create many JPDs without choosing ids.
        long id = jdbc.queryForObject("INSERT INTO mc_jpd (url) VALUES ('http://a/') RETURNING jpd_id", Long.class);
        // Deriving the service id from the JPD id keeps service ids distinct across JPDs in one
        // test.
        jdbc.update("INSERT INTO mc_service (service_id, jpd_id_ref, service_type) VALUES (?, ?, ?)", "s@" + id, id, serviceType);
        jdbc.update("INSERT INTO mc_jpd_version (jpd_id_ref, jpd_version) VALUES (?, ?)", id, version);
        if (licenseType != null) {
            jdbc.update("INSERT INTO mc_jpd_license (jpd_ref, license_hash, license_type) VALUES (?, 'h', ?)", id, licenseType);
        }
        if (issueType != null) {
            jdbc.update("INSERT INTO mc_jpd_issue (jpd_id_ref, issue_type, message) VALUES (?, ?, 'm')", id, issueType);
        }
        return JpdId.of(id);
    }

    private boolean edge(String serviceType, String version, String licenseType, String issueType) {
        return new JpdEdgeStatusRepository(dataSource).isEdgeStatusCapable(jpd(serviceType, version, licenseType, issueType));
    }

    @Test
    void replicatorWithinItsRangeOrTrackerFromItsMinimum() {
        // Replicator passes at 7.19.0, fails one patch below it at 7.18.9 and fails again at
        // 7.29.9; tracker instead passes from 7.29.9 upward, and the trial licence counts like the
        // full one.
        assertTrue(edge("REPLICATOR", "7.19.0", "ENTERPRISE_PLUS", null));
        assertFalse(edge("REPLICATOR", "7.18.9", "ENTERPRISE_PLUS", null));
        assertFalse(edge("REPLICATOR", "7.29.9", "ENTERPRISE_PLUS", null));
        assertTrue(edge("TRACKER", "7.29.9", "ENTERPRISE_PLUS_TRIAL", null));
        assertFalse(edge("TRACKER", "7.29.8", "ENTERPRISE_PLUS", null));
        // The PDN check has its own rule: a replicator at 7.27.0 with an Enterprise Plus licence
        // is refused.
        assertFalse(new MonitoringPdnUsageRepository(dataSource).isPdnCapable(jpd("REPLICATOR", "7.27.0", "ENTERPRISE_PLUS", null)));
    }

    @Test
    void enterprisePlusLicenceWithoutLicenceIssueIsRequired() {
        // The tracker version is held at 7.80.0 so only the licence varies: no licence or plain
        // ENTERPRISE fails.
        assertFalse(edge("TRACKER", "7.80.0", null, null));
        assertFalse(edge("TRACKER", "7.80.0", "ENTERPRISE", null));
        // A LICENSE_EXPIRED issue blocks the check, while an issue of another kind, here
        // UNREACHABLE_JPD, does not.
        assertFalse(edge("TRACKER", "7.80.0", "ENTERPRISE_PLUS", "LICENSE_EXPIRED"));
        assertTrue(edge("TRACKER", "7.80.0", "ENTERPRISE_PLUS", "UNREACHABLE_JPD"));
    }

    @Test
    void lifecycleLinkNeedsArtifactoryFromItsMinimumButNoLicence() {
        MonitoringLifecycleLinkRepository lifecycle = new MonitoringLifecycleLinkRepository(dataSource);
        // No licence row is inserted, yet Artifactory at 7.77.0 passes; 7.76.9 is one patch too
        // low, and an Xray service fails even at 7.80.0.
        assertTrue(lifecycle.isLifecycleLinkCapable(jpd("ARTIFACTORY", "7.77.0", null, null)));
        assertFalse(lifecycle.isLifecycleLinkCapable(jpd("ARTIFACTORY", "7.76.9", null, null)));
        assertFalse(lifecycle.isLifecycleLinkCapable(jpd("XRAY", "7.80.0", null, null)));
    }
}
