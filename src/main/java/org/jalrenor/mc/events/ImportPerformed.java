package org.jalrenor.mc.events;

import lombok.Value;

/**
 * A configuration import was performed: monitored objects are published again.
 */
@Value
public class ImportPerformed {
}
