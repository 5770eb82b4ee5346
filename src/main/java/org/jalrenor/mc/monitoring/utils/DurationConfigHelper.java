/*
 * Reads a duration setting from the cluster properties by key and turns its text into a Duration
 * through DurationParser.
 */
package org.jalrenor.mc.monitoring.utils;

import java.time.Duration;

import lombok.experimental.UtilityClass;

import org.jalrenor.mc.environment.ClusterProperties;
import org.jalrenor.mc.environment.DurationParser;

@UtilityClass
public class DurationConfigHelper {

    public static Duration getDuration(ClusterProperties clusterProperties, String key) {
        String value = clusterProperties.getValue(key);
        return DurationParser.parse(value);
    }
}
