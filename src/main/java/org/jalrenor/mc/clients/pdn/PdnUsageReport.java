package org.jalrenor.mc.clients.pdn;

import java.util.List;

import lombok.Builder;
import lombok.Value;
import lombok.extern.jackson.Jacksonized;

/**
 * Download usage of the private distribution network, in total, per month and per year.
 */
@Value
@Builder
@Jacksonized
public class PdnUsageReport {
    long collectTimestamp;
    long downloadSize;
    List<Month> months;
    List<Year> years;

    @Value
    @Builder
    @Jacksonized
    public static class Month {
        int year;
        int month;
        long downloadSize;
    }

    @Value
    @Builder
    @Jacksonized
    public static class Year {
        int year;
        long downloadSize;
    }
}
