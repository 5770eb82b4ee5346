package org.jalrenor.mc.events;

import lombok.Value;

/**
 * The registered JPDs have changed: monitors read them again.
 */
@Value
public class JpdsChanged {
}
