/*
 * Immutable, builder-made service node with address, ids, online or offline state, version and
 * revision. None of these fields is null-checked.
 */
package org.jalrenor.mc.monitoring.model;

import lombok.Builder;
import lombok.Value;

import org.jalrenor.primitives.NodeId;
import org.jalrenor.primitives.ServiceId;

@Value
@Builder
public class JpdServiceNode {
    String ip;
    ServiceId serviceId;
    NodeId nodeId;
    State state;
    String version;
    String revision;

    public enum State {
        ONLINE, OFFLINE
    }
}
