/*
 * Converts a failed REST call into a topology issue for a JPD, picking the issue type from the
 * exception class and the responding service type.
 */
package org.jalrenor.mc.monitoring;

import org.jalrenor.mc.clients.rest.ForbiddenException;
import org.jalrenor.mc.clients.rest.RestException;
import org.jalrenor.mc.clients.rest.UnreachableException;
import org.jalrenor.mc.monitoring.model.JpdTopologyIssue;
import org.jalrenor.mc.monitoring.model.JpdTopologyIssueType;
import org.jalrenor.primitives.JpdId;
import org.jalrenor.primitives.NodeId;
import org.jalrenor.primitives.ServiceType;
import org.mapstruct.Mapper;

@Mapper
public abstract class JpdTopologyIssueMapper {

    public JpdTopologyIssue map(RestException restException, JpdId jpdId, NodeId nodeId, boolean isSaas) {

        String errorMsg = restException.getMessage();

        // When not running in SaaS mode, let the user know which MC node reported the issue.
        if (!isSaas) {
            // For example, message "timeout" and node id "n1" give "timeout\nReported by node with
            // id: n1".
            errorMsg += "\nReported by node with id: " + nodeId.getImpl();
        }

        JpdTopologyIssue.JpdTopologyIssueBuilder builder = JpdTopologyIssue.builder()
                .jpdId(jpdId).message(errorMsg);

        // Checks run in order: an UnreachableException always maps to UNREACHABLE_JPD. Otherwise
        // an UNKNOWN responding service maps to NOT_A_JPD. Any other forbidden response maps to
        // UNAUTHORIZED_JPD, and any remaining exception to INTERNAL_JPD_ERROR.
        if (restException instanceof UnreachableException) {
            builder.type(JpdTopologyIssueType.UNREACHABLE_JPD);
        } else if (restException instanceof ForbiddenException) {
            if (restException.getRespondingServiceType() == ServiceType.UNKNOWN) {
                builder.type(JpdTopologyIssueType.NOT_A_JPD);
            } else {
                builder.type(JpdTopologyIssueType.UNAUTHORIZED_JPD);
            }
        } else if (restException.getRespondingServiceType() == ServiceType.UNKNOWN) {
            builder.type(JpdTopologyIssueType.NOT_A_JPD);
        } else {
            builder.type(JpdTopologyIssueType.INTERNAL_JPD_ERROR);
        }

        return builder.build();
    }

}
