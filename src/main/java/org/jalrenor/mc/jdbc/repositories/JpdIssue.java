/*
 * One mc_jpd_issue row; JpdIssueRepository.create inserts it without its id.
 */
package org.jalrenor.mc.jdbc.repositories;

import lombok.Builder;
import lombok.Value;

/**
 * A row of mc_jpd_issue.
 */
@Value
@Builder
public class JpdIssue {
    Long id;
    Long jpdId;
    JpdIssueType type;
    String message;
}
