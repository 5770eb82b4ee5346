/*
 * One JPD's topology issue. The builder fails when jpdId or type is null; message may be null.
 */
package org.jalrenor.mc.monitoring.model;

import lombok.Builder;
import lombok.NonNull;
import lombok.Value;

import org.jalrenor.primitives.JpdId;

@Value
@Builder
public class JpdTopologyIssue {
    @NonNull
    JpdId jpdId;
    @NonNull
    JpdTopologyIssueType type;
    String message;
}
