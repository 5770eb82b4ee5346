/*
 * Compares Version raw values dot segment by dot segment. isAtLeast and isLessThan both rest on
 * one comparison.
 */
package org.jalrenor.mc.common.util;

import lombok.experimental.UtilityClass;

import org.jalrenor.primitives.Version;

/**
 * Compares versions by their numeric dot segments; a missing segment counts as 0.
 */
@UtilityClass
public class VersionUtils {

    public static boolean isAtLeast(Version version, Version minVersion) {
        return compare(version, minVersion) >= 0;
    }

    public static boolean isLessThan(Version version, Version maxVersion) {
        return compare(version, maxVersion) < 0;
    }

    private static int compare(Version left, Version right) {
        String[] leftSegments = left.getRawValue().split("\\.");
        String[] rightSegments = right.getRawValue().split("\\.");
        // Runs to the longer segment count. For 7.84 against 7.84.0 it compares 7=7, 84=84 and
        // 0=0, then returns 0. For 7.9 against 7.84 it stops at 9 < 84.
        for (int i = 0; i < Math.max(leftSegments.length, rightSegments.length); i++) {
            int result = Long.compare(segment(leftSegments, i), segment(rightSegments, i));
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    private static long segment(String[] segments, int index) {
        // trim lets spaces around a segment pass. A non-numeric segment such as "1-rc" makes
        // Long.parseLong throw NumberFormatException.
        return index < segments.length ? Long.parseLong(segments[index].trim()) : 0;
    }
}
