/*
 * Checks that VersionUtils compares versions segment by segment as numbers, and treats a missing
 * segment as zero.
 */
package org.jalrenor.mc.common.util;

import org.jalrenor.primitives.Version;
import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;

class VersionUtilsTest {

    @Test
    void comparesNumericSegmentsWithMissingOnesAsZero() {
        // 100 is above 77 as a number even though "100" sorts before "77" as text.
        assertThat(VersionUtils.isAtLeast(new Version("7.100.0"), new Version("7.77.0"))).isTrue();
        assertThat(VersionUtils.isAtLeast(new Version("7.77"), new Version("7.77.0"))).isTrue();
        assertThat(VersionUtils.isAtLeast(new Version("7.76.9"), new Version("7.77.0"))).isFalse();
        assertThat(VersionUtils.isLessThan(new Version("7.29.9"), new Version("7.29.9"))).isFalse();
        // 7.29 reads as 7.29.0, which is below 7.29.9; equal versions are not less than each
        // other.
        assertThat(VersionUtils.isLessThan(new Version("7.29"), new Version("7.29.9"))).isTrue();
    }
}
