/*
 * Answers version gates for a JPD: whether the version recorded for a JPD running a given service
 * type reaches a minimum, and for the replicator also stays below a maximum. The artifactory and
 * JFConnect checks use a plain query joining version and service rows. The replicator and tracker
 * checks use a query that also requires an Enterprise Plus license type and no license issue, with
 * its IN lists built at run time. A missing version always makes a check return false.
 */
package org.jalrenor.mc.jdbc.repositories;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import org.intellij.lang.annotations.Language;
import org.jetbrains.annotations.Nullable;
import org.jalrenor.mc.common.util.VersionUtils;
import org.jalrenor.primitives.JpdId;
import org.jalrenor.primitives.Version;

public class MinVersionRepository {
    /**
     * The two %s slots are filled by String.format with lists of "?", never with values. Bind
     * order is service type, JPD key, license names, then issue names. The LEFT JOIN together with
     * the IS NULL branch keeps JPDs that have no issue rows at all.
     */
    @Language("SQL")
    private static final String GET_VERSION_BY_JPD_ID_WITH_SERVICE_AND_LICENSE_TYPE =
            "SELECT jpd_version"
            + " FROM mc_jpd_version"
            + " INNER JOIN mc_service"
            + " ON mc_jpd_version.jpd_id_ref = mc_service.jpd_id_ref"
            + " INNER JOIN mc_jpd_license"
            + " ON mc_jpd_license.jpd_ref = mc_jpd_version.jpd_id_ref"
            + " LEFT JOIN mc_jpd_issue"
            + " ON mc_jpd_issue.jpd_id_ref = mc_jpd_version.jpd_id_ref"
            + " WHERE mc_service.service_type = ?"
            + " AND mc_service.jpd_id_ref = ?"
            + " AND mc_jpd_license.license_type IN (%s)"
            + " AND (mc_jpd_issue.issue_type NOT IN (%s) OR mc_jpd_issue.issue_type IS NULL)";

    /**
     * This joins the two tables by listing them with a comma. Both jpd_id_ref columns are
     * constrained to the same key, so the JPD key is bound twice, before the service type.
     */
    @Language("SQL")
    private static final String GET_VERSION_BY_JPD_ID_WITH_SERVICE = ""
            + "SELECT jpd_version "
            + "FROM mc_jpd_version, mc_service "
            + "WHERE mc_jpd_version.jpd_id_ref = ? "
            + "AND mc_service.jpd_id_ref = ? "
            + "AND mc_service.service_type = ?";
    private final DataSource dataSource;
    private final DatabaseJobRunner databaseJobRunner;

    /**
     * The job runner is created here, not injected, unlike in the facades.
     */
    MinVersionRepository(DataSource dataSource) {
        this.dataSource = dataSource;
        this.databaseJobRunner = new DatabaseJobRunner();
    }

    /**
     * The range is half-open: the minimum is inclusive and the maximum exclusive. With min 7.0 and
     * max 8.0, version 7.0 and 7.9 pass, while 8.0 fails. Only a replicator on an Enterprise Plus
     * license without a license issue is counted.
     */
    boolean isWithinVersionRangeAndHasReplicator(
            JpdId jpdId, Version minVersion, Version maxVersion) {
        Version version =
                getVersionWithServiceAndEplusLicense(jpdId, ServiceType.REPLICATOR);

        if (Objects.isNull(version)) {
            return false;
        }

        return VersionUtils.isAtLeast(version, minVersion) && VersionUtils.isLessThan(version, maxVersion);
    }

    /**
     * The plain query is used here, so license type and issues are not checked.
     */
    boolean hasMinVersionAndArtifactory(final JpdId jpdId, final Version minVersion) {
        return hasMinVersion(jpdId, minVersion, ServiceType.ARTIFACTORY);
    }

    boolean hasMinVersionWithJFConnect(JpdId jpdId, Version minVersion) {
        return hasMinVersion(jpdId, minVersion, ServiceType.JFCONNECT);
    }

    /**
     * Unlike the other gates this one is public. Like the replicator gate it uses the licensed
     * query.
     */
    public boolean hasMinVersionAndTracker(JpdId jpdId, Version minVersion) {
        Version version =
                getVersionWithServiceAndEplusLicense(jpdId, ServiceType.TRACKER);

        if (version == null) {
            return false;
        }

        return VersionUtils.isAtLeast(version, minVersion);
    }

    private boolean hasMinVersion(JpdId jpdId, Version minVersion, ServiceType serviceType) {
        Version version = getVersion(jpdId, serviceType);

        if (version == null) {
            return false;
        }

        return VersionUtils.isAtLeast(version, minVersion);
    }

    @Nullable
    private Version getVersion(JpdId jpdId, ServiceType serviceType) {
        return databaseJobRunner.runJob(dataSource, connection -> {
            JdbcOperations ops = new JdbcOperations(connection);

            // The method is marked Nullable, and callers treat a null result as "no version".
            return ops.queryForObject(
                    GET_VERSION_BY_JPD_ID_WITH_SERVICE,
                    SqlParameters.of(jpdId.getKey(), jpdId.getKey(), serviceType.name()),
                    this::mapRow);
        });
    }

    @Nullable
    private Version getVersionWithServiceAndEplusLicense(JpdId jpdId, ServiceType serviceType) {
        return databaseJobRunner.runJob(dataSource, connection -> {
            // This produces one "?" per Enterprise Plus license; three licenses give "?,?,?".
            String licensePlaceHolder = LicenseType.getEnterprisePlusLicenses().stream()
                    .map(l -> "?")
                    .collect(Collectors.joining(","));

            String issuePlaceHolder = JpdIssueType.getLicenseIssues().stream()
                    .map(issue -> "?")
                    .collect(Collectors.joining(","));

            // Parameters must be added in the placeholder order of the SQL.
            // getEnterprisePlusLicenses and getLicenseIssues are each called twice, once for
            // placeholders and once for values, and both calls must yield the same count.
            SqlParameters sqlParameters = new SqlParameters();

            sqlParameters.add(serviceType.name());
            sqlParameters.add(jpdId.getKey());
            sqlParameters.addAll(LicenseType.getEnterprisePlusLicenses().stream()
                    .map(Enum::name)
                    .collect(Collectors.toList()));
            sqlParameters.addAll(JpdIssueType.getLicenseIssues().stream()
                    .map(Enum::name)
                    .collect(Collectors.toList()));

            // Only "?" markers are spliced into the SQL text. The values themselves are still
            // bound as parameters.
            String getVersionByJpdIdWithServiceAndLicenseType =
                    String.format(
                            GET_VERSION_BY_JPD_ID_WITH_SERVICE_AND_LICENSE_TYPE,
                            licensePlaceHolder,
                            issuePlaceHolder);

            JdbcOperations ops = new JdbcOperations(connection);

            return ops.queryForObject(getVersionByJpdIdWithServiceAndLicenseType, sqlParameters,
                    this::mapRow);
        });
    }

    /**
     * This reads the single selected column at startColumn as a string and wraps it in a Version.
     */
    private Version mapRow(ResultSet rs, int rowNum, int startColumn) throws SQLException {
        String version = rs.getString(startColumn);
        return new Version(version);
    }
}
