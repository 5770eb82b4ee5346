/*
 * Checks that DurationParser reads a number followed by one of the units ms, s, m, h or d, and
 * refuses a number with no unit.
 */
package org.jalrenor.mc.environment;

import java.time.Duration;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatIllegalArgumentException;

class DurationParserTest {

    @Test
    void parsesEachUnit() {
        // 250ms both ends in s and contains m, so it must be read as milliseconds, not seconds or
        // minutes.
        assertThat(DurationParser.parse("250ms")).isEqualTo(Duration.ofMillis(250));
        assertThat(DurationParser.parse("30s")).isEqualTo(Duration.ofSeconds(30));
        assertThat(DurationParser.parse("5m")).isEqualTo(Duration.ofMinutes(5));
        assertThat(DurationParser.parse("2h")).isEqualTo(Duration.ofHours(2));
        assertThat(DurationParser.parse("1d")).isEqualTo(Duration.ofDays(1));
    }

    @Test
    void refusesAValueWithoutAUnit() {
        // A bare number throws IllegalArgumentException instead of falling back to some unit.
        assertThatIllegalArgumentException().isThrownBy(() -> DurationParser.parse("30"));
    }
}
