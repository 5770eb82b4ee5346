package org.jalrenor.mc.common.constants;

import lombok.experimental.UtilityClass;

import org.jalrenor.primitives.Version;

/**
 * Lombok makes this class final, with a private constructor.
 */
@UtilityClass
public class VersionConstants {
    /**
     * Minimum Artifactory version with the lifecycle link endpoint.
     */
    public static final Version LIFECYCLE_VERSION_REQUIRED = new Version("7.77.0");
}
