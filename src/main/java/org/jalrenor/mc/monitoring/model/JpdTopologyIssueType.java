/*
 * Kinds of topology issue: unreachable, unauthorized, not a JPD, internal error, duplicated
 * service id.
 */
package org.jalrenor.mc.monitoring.model;

public enum JpdTopologyIssueType {
    UNREACHABLE_JPD,
    UNAUTHORIZED_JPD,
    NOT_A_JPD,
    INTERNAL_JPD_ERROR,
    SERVICE_ID_DUPLICATE
}
