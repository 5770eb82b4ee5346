/*
 * Immutable value object for one PDN usage report as it is stored, tied to a JpdId, holding a
 * total download size plus per-month and per-year breakdowns. Lombok generates the getters,
 * equality and builders.
 */
package org.jalrenor.mc.monitoring.model;

import java.util.List;

import lombok.Builder;
import lombok.NonNull;
import lombok.Value;

import org.jalrenor.primitives.JpdId;

@Value
@Builder
public class PdnUsageReportEntity {

    @NonNull JpdId jpdId;
    long collectTimestamp;
    long downloadSize;
    List<Month> months;
    List<Year> years;

    @Value
    @Builder
    public static class Month {
        public static Month of(int year, int month, long downloadSize) {
            return new Month(year, month, downloadSize);
        }

        int year;
        int month;
        long downloadSize;

    }

    @Value
    @Builder
    public static class Year {
        public static Year of(int year, long downloadSize) {
            return new Year(year, downloadSize);
        }

        int year;
        long downloadSize;
    }
}
