package org.jalrenor.mc.monitoring.repository;

import org.jalrenor.mc.monitoring.model.Jpd;

/**
 * Storing of issues found while checking Jpd Licenses.
 */
public interface JpdLicenseIssuesRepository {

    /**
     * Replaces the duplicate-license issues stored for this Jpd.
     */
    void replaceLicenseDuplicateIssues(final Jpd jpd);

    void replaceNoValidLicenseIssues(final Jpd jpd);
}
