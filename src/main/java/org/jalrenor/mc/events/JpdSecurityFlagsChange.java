package org.jalrenor.mc.events;

import java.util.Map;

import lombok.Value;

/**
 * The platform security flags of the home JPD.
 */
@Value
public class JpdSecurityFlagsChange {
    Map<String, Boolean> flags;
}
