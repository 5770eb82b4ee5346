/*
 * Turns a whole number followed by a unit into a java.time.Duration and rejects any other text
 * with IllegalArgumentException.
 */
package org.jalrenor.mc.environment;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.experimental.UtilityClass;

/**
 * Parses durations such as "250ms", "30s", "5m", "2h" or "1d".
 */
@UtilityClass
public class DurationParser {

    /**
     * matches() must cover the whole trimmed string, so a sign, a fraction or a second unit fails.
     * Whitespace between number and unit is allowed, as in "5 m".
     */
    private static final Pattern DURATION = Pattern.compile("(\\d+)\\s*(ms|s|m|h|d)");

    public static Duration parse(String value) {
        Matcher matcher = DURATION.matcher(value.trim());
        if (!matcher.matches()) {
            throw new IllegalArgumentException("Invalid duration: '" + value + "'");
        }
        // Digits beyond the long range make parseLong throw NumberFormatException, which is itself
        // an IllegalArgumentException.
        long amount = Long.parseLong(matcher.group(1));
        return switch (matcher.group(2)) {
            case "ms" -> Duration.ofMillis(amount);
            case "s" -> Duration.ofSeconds(amount);
            case "m" -> Duration.ofMinutes(amount);
            case "h" -> Duration.ofHours(amount);
            // Only "d" reaches this branch, because the pattern admits no other unit.
            default -> Duration.ofDays(amount);
        };
    }
}
