/*
 * All steps of updateManagedLicenses run in one transactional write job keyed by the JPD id value,
 * and that value is the one written to and matched against instance_name. The IN clauses are built
 * on each call with one placeholder per hash.
 */
package org.jalrenor.mc.jdbc.repositories;

import java.util.Set;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.intellij.lang.annotations.Language;
import org.jalrenor.mc.monitoring.repository.JpdManagedLicensesRepository;
import org.jalrenor.primitives.JpdId;

/**
 * When given a JPD, marks its managed licenses as in use, releases the rest as available and raises max_of_usage
 * of the buckets to their current usage.
 */
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Slf4j
public class JpdManagedLicensesRepositoryFacade implements JpdManagedLicensesRepository {
    /**
     * Used for an empty set: releases every IN_USE license held by this instance, and only
     * instance_name is bound.
     */
    @Language("SQL")
    private static final String MARK_AS_AVAILABLE_WHEN_NO_LICENSE_HASHES_SQL =
            "UPDATE mc_managed_license SET license_state = 'AVAILABLE', instance_name = NULL " +
                    "WHERE instance_name = ? AND license_state = 'IN_USE'";
    /**
     * %s is replaced by the placeholder list, and the parameters are the instance name first, then
     * the hashes.
     */
    @Language("SQL")
    private static final String MARK_AS_AVAILABLE_SQL =
            "UPDATE mc_managed_license SET license_state = 'AVAILABLE', instance_name = NULL " +
            "WHERE instance_name = ? AND license_state = 'IN_USE' AND license_hash NOT IN (%s)";

    /**
     * Sets each listed hash to IN_USE under this instance, whatever its previous state or owner.
     */
    @Language("SQL")
    private static final String MARK_AS_USED_SQL =
            "UPDATE mc_managed_license SET license_state = 'IN_USE', instance_name = ? " +
            "WHERE license_hash IN (%s)";

    /**
     * The correlated subquery counts, per bucket, the licenses that are IN_USE or ACQUIRED and
     * held by some instance. The outer WHERE updates only when that count is larger, so
     * max_of_usage is never lowered. For example, a max of 3 with a count of 5 gives 5, and a
     * count of 2 keeps 3. A NULL max_of_usage compares as unknown and stays unchanged.
     */
    @Language("SQL")
    private static final String UPDATE_BUCKET_USAGE =
            "UPDATE mc_bucket SET max_of_usage = ( " +
            "    SELECT count(*) " +
            "    FROM mc_managed_license  " +
            "    WHERE license_state IN ('IN_USE','ACQUIRED')  " +
            "    AND instance_name IS NOT NULL  " +
            "    AND mc_bucket.id = bucket_id " +
            ") WHERE max_of_usage < ( " +
            "    SELECT count(*) " +
            "    FROM mc_managed_license  " +
            "    WHERE license_state IN ('IN_USE','ACQUIRED')  " +
            "    AND instance_name IS NOT NULL  " +
            "    AND mc_bucket.id = bucket_id " +
            ")";

    private final DataSource dataSource;
    private final DatabaseJobRunner databaseJobRunner;

    public JpdManagedLicensesRepositoryFacade(DataSource dataSource) {
        this(dataSource, new DatabaseJobRunner());
    }

    @Override
    public void updateManagedLicenses(JpdId jpdId, Set<String> licenseHashes) {
        // The bucket update at the end of the job runs on every call, including the empty-set
        // branch, and it touches all buckets, not just those holding this JPD's licenses.
        databaseJobRunner.runJobInTransaction(dataSource, DatabaseWriteJob.builder()
                .name(String.format("Update managed licenses of %s: %d license(s)", jpdId, licenseHashes.size()))
                .main(connection -> {
                    JdbcOperations jdbcOperations = new JdbcOperations(connection);

                    // Mark appropriate licenses as in use, the rest as available
                    log.debug("{} has {} managed license(s)", jpdId.getValue(), licenseHashes.size());

                    // An empty set means we can just unconditionally update. Because empty sets don't play well with SQL anyway.
                    if (licenseHashes.isEmpty()) {
                        jdbcOperations.updateMany(MARK_AS_AVAILABLE_WHEN_NO_LICENSE_HASHES_SQL, SqlParameters.of(jpdId.getValue()));
                    } else {
                        // There is one placeholder per hash: for {"a","b"} this gives "?,?", so
                        // the statement and parameter counts match.
                        String parameterPlaceholders = licenseHashes.stream().map(value -> "?").collect(Collectors.joining(","));

                        SqlParameters markAsAvailableParameters = new SqlParameters();
                        markAsAvailableParameters.add(jpdId.getValue());
                        // The JPD id value goes first because instance_name is the first
                        // placeholder in both statements.
                        markAsAvailableParameters.addAll(licenseHashes);
                        jdbcOperations.updateMany(String.format(MARK_AS_AVAILABLE_SQL, parameterPlaceholders), markAsAvailableParameters);

                        SqlParameters markAsUsedParameters = new SqlParameters();
                        markAsUsedParameters.add(jpdId.getValue());
                        markAsUsedParameters.addAll(licenseHashes);
                        jdbcOperations.updateMany(String.format(MARK_AS_USED_SQL, parameterPlaceholders), markAsUsedParameters);
                    }

                    // Raise max_of_usage where the current usage exceeds it
                    jdbcOperations.updateMany(UPDATE_BUCKET_USAGE, SqlParameters.emptySqlParameters());
                })
                .failureHandler(DatabaseWriteJob.FailureHandler.RETHROW_DEADLOCK)
                .build());
    }
}
