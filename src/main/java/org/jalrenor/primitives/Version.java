package org.jalrenor.primitives;

import lombok.Value;

/**
 * A service version as the JPD reports it, such as "7.80.1".
 */
@Value
public class Version {
    String rawValue;
}
