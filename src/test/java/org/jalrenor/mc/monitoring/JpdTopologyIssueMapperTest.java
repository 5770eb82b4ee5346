/*
 * Checks that the MapStruct-generated JpdTopologyIssueMapper turns a RestException from polling
 * into an issue whose type depends on the exception class and the responding service type, and
 * whose message depends on whether the home JPD is SaaS.
 */
package org.jalrenor.mc.monitoring;

import org.jalrenor.mc.clients.rest.ForbiddenException;
import org.jalrenor.mc.clients.rest.RestException;
import org.jalrenor.mc.clients.rest.UnreachableException;
import org.jalrenor.mc.monitoring.model.JpdTopologyIssueType;
import org.jalrenor.primitives.JpdId;
import org.jalrenor.primitives.NodeId;
import org.jalrenor.primitives.ServiceType;
import org.junit.jupiter.api.Test;
import org.mapstruct.factory.Mappers;

import static org.assertj.core.api.Assertions.assertThat;

class JpdTopologyIssueMapperTest {

    private final JpdTopologyIssueMapper mapper = Mappers.getMapper(JpdTopologyIssueMapper.class);

    private JpdTopologyIssueType type(RestException exception) {
        // The last argument is the home JPD's SaaS flag; it is false here, so only the type is
        // compared.
        return mapper.map(exception, JpdId.of(1), NodeId.of("mc-node-1"), false).getType();
    }

    @Test
    void eachFailureGetsItsIssueType() {
        // Unreachable gives UNREACHABLE_JPD; a 401 from Artifactory gives UNAUTHORIZED_JPD, but
        // the same 401 or a 500 from an unknown service gives NOT_A_JPD, and a 500 from
        // Artifactory gives INTERNAL_JPD_ERROR.
        assertThat(type(new UnreachableException("refused", ServiceType.UNKNOWN, false, null))).isEqualTo(JpdTopologyIssueType.UNREACHABLE_JPD);
        assertThat(type(new ForbiddenException("401", ServiceType.ARTIFACTORY))).isEqualTo(JpdTopologyIssueType.UNAUTHORIZED_JPD);
        assertThat(type(new ForbiddenException("401", ServiceType.UNKNOWN))).isEqualTo(JpdTopologyIssueType.NOT_A_JPD);
        assertThat(type(new RestException("500", ServiceType.UNKNOWN, null))).isEqualTo(JpdTopologyIssueType.NOT_A_JPD);
        assertThat(type(new RestException("500", ServiceType.ARTIFACTORY, null))).isEqualTo(JpdTopologyIssueType.INTERNAL_JPD_ERROR);
    }

    @Test
    void theMessageNamesTheNodeUnlessTheHomeJpdIsSaas() {
        RestException exception = new RestException("500", ServiceType.ARTIFACTORY, null);
        // When not SaaS, a line naming the reporting node follows the exception message; when
        // SaaS, the message is the exception text alone.
        assertThat(mapper.map(exception, JpdId.of(1), NodeId.of("mc-node-1"), false).getMessage()).isEqualTo("500\nReported by node with id: mc-node-1");
        assertThat(mapper.map(exception, JpdId.of(1), NodeId.of("mc-node-1"), true).getMessage()).isEqualTo("500");
    }
}
