package org.jalrenor.mc.environment;

import lombok.RequiredArgsConstructor;

import org.springframework.core.env.Environment;

/**
 * The program's settings.
 */
@RequiredArgsConstructor
public class ClusterProperties {

    private final Environment environment;

    /**
     * @throws IllegalStateException naming the key when it is not set
     */
    public String getValue(String key) {
        return environment.getRequiredProperty(key);
    }
}
