package org.jalrenor.mc.jdbc.repositories;

import java.util.List;

/**
 * The type of a stored JPD issue, as written to mc_jpd_issue.issue_type.
 */
public enum JpdIssueType {
    UNREACHABLE_JPD,
    UNAUTHORIZED_JPD,
    NOT_A_JPD,
    INTERNAL_JPD_ERROR,
    SERVICE_ID_DUPLICATE,
    LICENSE_DUPLICATE,
    LICENSE_EXPIRED,
    NO_LICENSE;

    private static final List<JpdIssueType> LICENSE_ISSUES = List.of(LICENSE_DUPLICATE, LICENSE_EXPIRED, NO_LICENSE);

    public static List<JpdIssueType> getLicenseIssues() {
        return LICENSE_ISSUES;
    }
}
