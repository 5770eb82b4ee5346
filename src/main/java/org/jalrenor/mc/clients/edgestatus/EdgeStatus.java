package org.jalrenor.mc.clients.edgestatus;

import lombok.Value;

/**
 * The replicator's edge status, kept as it came.
 */
@Value
public class EdgeStatus {
    byte[] data;
}
