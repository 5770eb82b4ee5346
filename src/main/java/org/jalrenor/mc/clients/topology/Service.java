package org.jalrenor.mc.clients.topology;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Builder;
import lombok.Value;
import lombok.extern.jackson.Jacksonized;

/**
 * One service node of a JPD topology.
 */
@Value
@Builder
@Jacksonized
public class Service {
    @JsonProperty("service_id")
    String serviceId;
    @JsonProperty("node_id")
    String nodeId;
    String ip;
    State state;
    String version;
    String revision;

    public enum State {
        HEALTHY, DEGRADED, UNHEALTHY;

        /**
         * Any state the router reports other than these counts as unhealthy.
         */
        @JsonCreator
        public static State of(String value) {
            for (State state : values()) {
                if (state.name().equalsIgnoreCase(value)) {
                    return state;
                }
            }
            return UNHEALTHY;
        }
    }
}
