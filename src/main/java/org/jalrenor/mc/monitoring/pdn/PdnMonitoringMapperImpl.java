/*
 * Implements the mapper by copying fields through the Lombok builders. Nested month and year lists
 * are converted element by element in their original order. Null inputs give nulls rather than
 * empty objects, except where the entity's non-null id forces an exception.
 */
package org.jalrenor.mc.monitoring.pdn;

import java.util.ArrayList;
import java.util.List;

import org.jalrenor.mc.clients.pdn.PdnUsageReport;
import org.jalrenor.mc.monitoring.model.PdnUsageReportEntity;
import org.jalrenor.primitives.JpdId;

class PdnMonitoringMapperImpl implements PdnMonitoringMapper {

    @Override
    public PdnUsageReportEntity map(PdnUsageReport pdnUsageReport, JpdId jpdId) {
        // Returns null only when both inputs are null. A null report with a non-null id still
        // gives an entity with zero timestamp and size and null lists.
        if (pdnUsageReport == null && jpdId == null) {
            return null;
        }

        PdnUsageReportEntity.PdnUsageReportEntityBuilder pdnUsageReportEntity = PdnUsageReportEntity.builder();

        if (pdnUsageReport != null) {
            pdnUsageReportEntity.collectTimestamp(pdnUsageReport.getCollectTimestamp());
            pdnUsageReportEntity.downloadSize(pdnUsageReport.getDownloadSize());
            pdnUsageReportEntity.months(monthListToMonthList(pdnUsageReport.getMonths()));
            pdnUsageReportEntity.years(yearListToYearList(pdnUsageReport.getYears()));
        }
        // Set even when the report is null. If jpdId is null while the report is not, build()
        // throws NullPointerException because of the entity's @NonNull field.
        pdnUsageReportEntity.jpdId(jpdId);

        return pdnUsageReportEntity.build();
    }

    @Override
    public PdnUsageReportEntity.Month map(PdnUsageReport.Month month) {
        if (month == null) {
            return null;
        }

        PdnUsageReportEntity.Month.MonthBuilder month1 = PdnUsageReportEntity.Month.builder();

        month1.year(month.getYear());
        month1.month(month.getMonth());
        month1.downloadSize(month.getDownloadSize());

        return month1.build();
    }

    @Override
    public PdnUsageReportEntity.Year map(PdnUsageReport.Year year) {
        if (year == null) {
            return null;
        }

        PdnUsageReportEntity.Year.YearBuilder year1 = PdnUsageReportEntity.Year.builder();

        year1.year(year.getYear());
        year1.downloadSize(year.getDownloadSize());

        return year1.build();
    }

    /**
     * Keeps a null list as null instead of making it empty. Null elements map to null entries, so
     * a 3-element list with one null gives 3 entries, one of them null.
     */
    protected List<PdnUsageReportEntity.Month> monthListToMonthList(List<PdnUsageReport.Month> list) {
        if (list == null) {
            return null;
        }

        List<PdnUsageReportEntity.Month> list1 = new ArrayList<PdnUsageReportEntity.Month>(list.size());
        for (PdnUsageReport.Month month : list) {
            list1.add(map(month));
        }

        return list1;
    }

    protected List<PdnUsageReportEntity.Year> yearListToYearList(List<PdnUsageReport.Year> list) {
        if (list == null) {
            return null;
        }

        List<PdnUsageReportEntity.Year> list1 = new ArrayList<PdnUsageReportEntity.Year>(list.size());
        for (PdnUsageReport.Year year : list) {
            list1.add(map(year));
        }

        return list1;
    }
}
