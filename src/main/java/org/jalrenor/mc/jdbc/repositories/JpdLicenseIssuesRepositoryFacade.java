/*
 * Recomputes the license issues stored for a JPD. Duplicate-license issues come from a self-join
 * over the license table, and expired or missing license issues come from the JPD's own license
 * rows. Each replace method first deletes the JPD's issues of the affected types and then
 * recreates them inside one transactional write job, so rerunning it leaves one current set
 * instead of a growing one. For duplicates, the rows are read in a separate job before the write
 * transaction starts, and the row mapper turns each joined row into an issue.
 */
package org.jalrenor.mc.jdbc.repositories;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.List;

import javax.sql.DataSource;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.intellij.lang.annotations.Language;
import org.jalrenor.mc.monitoring.repository.JpdLicenseIssuesRepository;

@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Slf4j
public class JpdLicenseIssuesRepositoryFacade implements JpdLicenseIssuesRepository {
    /**
     * Returns one row for each pairing of this JPD's license with another license row that has the
     * same hash, and both placeholders take the same JPD key. Licenses of type OSS, JCR or CE on
     * the other side never count, and a JPD whose saas flag is 1 gets no rows at all. For example,
     * a hash shared with two other JPDs' licenses yields two rows and so two issues.
     */
    @Language("SQL")
    private static final String SELECT_DUPLICATE_LICENSES = "" +
            "SELECT l0.license_hash, l0.jpd_ref, other_jpd.jpd_name " +
                "FROM mc_jpd_license l0 " +
                "INNER JOIN mc_jpd_license l1 ON l0.license_hash = l1.license_hash AND l0.id != l1.id AND l0.jpd_ref = ? " +
                    "AND l1.license_type != 'OSS' AND l1.license_type != 'JCR' AND l1.license_type != 'CE' " +
                "INNER JOIN mc_jpd other_jpd ON l1.jpd_ref = other_jpd.jpd_id " +
                "INNER JOIN mc_jpd self_jpd ON self_jpd.jpd_id = ? " +
                "WHERE self_jpd.saas != 1";

    private final DataSource dataSource;
    private final DatabaseJobRunner databaseJobRunner;

    public JpdLicenseIssuesRepositoryFacade(DataSource dataSource) {
        this(dataSource, new DatabaseJobRunner());
    }

    @Override
    public void replaceLicenseDuplicateIssues(org.jalrenor.mc.monitoring.model.Jpd jpd) {
        Long jpdId = jpd.getJpdId().getKey();
        DatabaseReadJob<List<JpdIssue>> findLicenseDuplicateIssue = connection -> {
            JdbcOperations jdbcOperations = new JdbcOperations(connection);
            return jdbcOperations.query(SELECT_DUPLICATE_LICENSES,
                    SqlParameters.of(jpdId, jpdId),
                    new JpdDuplicateIssueRowMapper());
        };

        // The read runs as its own job, outside the transaction below, and the write lambda
        // captures its results.
        List<JpdIssue> licenseDuplicateIssues = databaseJobRunner.runJob(dataSource, findLicenseDuplicateIssue);

        databaseJobRunner.runJobInTransaction(dataSource, DatabaseWriteJob.builder()
                .name(String.format("Replace duplicate license issues of %s", jpd.getJpdId()))
                .main(connection -> {
                    JpdIssueRepository jpdIssueRepository = new JpdIssueRepository(connection);
                    // Only LICENSE_DUPLICATE issues are removed here, so an empty result list just
                    // clears them.
                    jpdIssueRepository.deleteByJpdIdAndType(jpdId, JpdIssueType.LICENSE_DUPLICATE);
                    for (JpdIssue licenseDuplicateIssue : licenseDuplicateIssues) {
                        jpdIssueRepository.create(licenseDuplicateIssue);
                    }
                })
                .failureHandler(DatabaseWriteJob.FailureHandler.RETHROW_DEADLOCK)
                .build());
    }

    @Override
    public void replaceNoValidLicenseIssues(org.jalrenor.mc.monitoring.model.Jpd jpd) {
        Long jpdId = jpd.getJpdId().getKey();
        databaseJobRunner.runJobInTransaction(dataSource, DatabaseWriteJob.builder()
                .name(String.format("Replace expired license issues of %s", jpd.getJpdId()))
                .main(connection -> {
                    JpdIssueRepository jpdIssueRepository = new JpdIssueRepository(connection);
                    // Both types are cleared first because the branch below creates exactly one
                    // kind: NO_LICENSE when the JPD has no license rows, otherwise one
                    // LICENSE_EXPIRED per expired license.
                    jpdIssueRepository.deleteByJpdIdAndType(jpdId, JpdIssueType.LICENSE_EXPIRED);
                    jpdIssueRepository.deleteByJpdIdAndType(jpdId, JpdIssueType.NO_LICENSE);

                    JpdLicenseRepository jpdLicensesRepository = new JpdLicenseRepository(connection);
                    Collection<JpdLicense> jpdLicenses = jpdLicensesRepository.findByJpdId(jpdId);
                    if (jpdLicenses.isEmpty()) {
                        createNoLicenseIssue(jpdId, jpdIssueRepository);
                    } else {
                        createLicenseExpiredIssues(jpdId, jpdIssueRepository, jpdLicenses);
                    }
                })
                .failureHandler(DatabaseWriteJob.FailureHandler.RETHROW_DEADLOCK)
                .build());
    }

    private void createLicenseExpiredIssues(Long jpdId, JpdIssueRepository jpdIssueRepository, Collection<JpdLicense> jpdLicenses) throws DuplicateKeyException, TransactionDeadlockException {
        for (JpdLicense jpdLicense : jpdLicenses) {
            // The license model decides expiry, so each entity is converted first. A JPD whose
            // licenses are all valid ends up with neither expired nor missing-license issues.
            org.jalrenor.mc.license.JpdLicense license = JpdLicenseMapper.INSTANCE.map(jpdLicense);
            if (license.isExpired()) {
                jpdIssueRepository.create(JpdIssue.builder()
                        .jpdId(jpdId)
                        .type(JpdIssueType.LICENSE_EXPIRED)
                        .message(MessageFormat.format("License {0} is expired", jpdLicense.getLicenseHash()))
                        .build());
            }
        }
    }

    private void createNoLicenseIssue(Long jpdId, JpdIssueRepository jpdIssueRepository) throws DuplicateKeyException, TransactionDeadlockException {
        jpdIssueRepository.create( JpdIssue.builder()
                .jpdId(jpdId)
                .type(JpdIssueType.NO_LICENSE)
                .message("No license")
                .build());
    }

    @NoArgsConstructor
    private static class JpdDuplicateIssueRowMapper implements RowMapper<JpdIssue> {
        @Override
        public JpdIssue mapRow(ResultSet rs, int rowNum, int startColumn) throws SQLException {
            // Columns are read by position from startColumn in SELECT order: the hash, then this
            // JPD's own jpd_ref, then the other JPD's name for the message.
            int col = startColumn;
            String licenseHash = rs.getString(col++);
            Long jpdRef = rs.getLong(col++);
            String name = rs.getString(col);

            return JpdIssue.builder()
                    .jpdId(jpdRef)
                    .type(JpdIssueType.LICENSE_DUPLICATE).message(MessageFormat.format("License {0} is duplicated; " +
                            "also assigned to JPD {1}", licenseHash, name))
                    .build();
        }
    }
}
