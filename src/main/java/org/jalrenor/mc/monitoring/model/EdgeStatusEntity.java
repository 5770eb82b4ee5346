package org.jalrenor.mc.monitoring.model;

import lombok.NonNull;
import lombok.Value;

import org.jalrenor.primitives.JpdId;

/**
 * Model entity representing an edge status.
 */
@Value
public class EdgeStatusEntity {
    @NonNull
    JpdId jpdId;
    long collectTimestamp;
    /**
     * Only jpdId is null-checked; customData may be null.
     */
    byte[] customData;
}
