package org.jalrenor.mc.events;

import lombok.NonNull;
import lombok.Value;

import org.jalrenor.primitives.JpdId;

/**
 * Asks the monitor of the given name to poll the given JPD now.
 */
@Value
public class LocalPollingTrigger {
    /**
     * Lombok's NonNull makes the constructor throw NullPointerException on a null name or id.
     */
    @NonNull
    String monitorName;
    @NonNull
    JpdId jpdId;
}
