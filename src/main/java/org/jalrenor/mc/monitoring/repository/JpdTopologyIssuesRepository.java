package org.jalrenor.mc.monitoring.repository;

import org.jalrenor.mc.monitoring.model.Jpd;
import org.jalrenor.mc.monitoring.model.JpdTopologyIssue;

/**
 * Storing of issues found while checking consistency of Jpd Topologies.
 */
public interface JpdTopologyIssuesRepository {

    /**
     * Replaces the stored topology issue; clearTopologyIssue removes a Jpd's issue after a
     * successful poll.
     */
    void replaceTopologyIssue(final JpdTopologyIssue issue);

    void clearTopologyIssue(final Jpd jpd);
}
