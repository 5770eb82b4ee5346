/*
 * Turns a monitoring JpdTopologyIssue into a persistence JpdIssue row. The JpdId becomes its
 * numeric key through the interface's default map method. The type is translated constant by
 * constant, and the message is copied unchanged. The row id is left unset because the interface
 * marks it as ignored.
 */
package org.jalrenor.mc.jdbc.repositories;

import org.jalrenor.mc.monitoring.model.JpdTopologyIssue;
import org.jalrenor.mc.monitoring.model.JpdTopologyIssueType;

class JpdTopologyIssuesRepositoryFacade$JpdIssueMapperImpl implements JpdTopologyIssuesRepositoryFacade.JpdIssueMapper {

    @Override
    public JpdIssue map(JpdTopologyIssue issue) {
        if (issue == null) {
            return null;
        }

        JpdIssue.JpdIssueBuilder jpdIssue = JpdIssue.builder();

        // This resolves to the default map(JpdId) of JpdIssueMapper, which calls getKey with no
        // null check. An issue whose JpdId is null therefore throws a NullPointerException here.
        jpdIssue.jpdId(map(issue.getJpdId()));
        jpdIssue.type(jpdTopologyIssueTypeToJpdIssueType(issue.getType()));
        jpdIssue.message(issue.getMessage());

        return jpdIssue.build();
    }

    protected JpdIssueType jpdTopologyIssueTypeToJpdIssueType(JpdTopologyIssueType jpdTopologyIssueType) {
        if (jpdTopologyIssueType == null) {
            return null;
        }

        JpdIssueType jpdIssueType;

        // Each of the five model constants maps to the persistence constant of the same name. A
        // constant added to the model enum later falls into the default branch and throws
        // IllegalArgumentException.
        switch (jpdTopologyIssueType) {
            case UNREACHABLE_JPD: jpdIssueType = JpdIssueType.UNREACHABLE_JPD;
                break;
            case UNAUTHORIZED_JPD: jpdIssueType = JpdIssueType.UNAUTHORIZED_JPD;
                break;
            case NOT_A_JPD: jpdIssueType = JpdIssueType.NOT_A_JPD;
                break;
            case INTERNAL_JPD_ERROR: jpdIssueType = JpdIssueType.INTERNAL_JPD_ERROR;
                break;
            case SERVICE_ID_DUPLICATE: jpdIssueType = JpdIssueType.SERVICE_ID_DUPLICATE;
                break;
            default: throw new IllegalArgumentException("Unexpected enum constant: " + jpdTopologyIssueType);
        }

        return jpdIssueType;
    }
}
