/*
 * MapStruct declaration that converts a polled PdnUsageReport, plus the JpdId it came from, into
 * the stored PdnUsageReportEntity, with nested Month and Year lists. The ERROR policy makes the
 * build fail if any target property is left unmapped.
 */
package org.jalrenor.mc.monitoring.pdn;

import javax.annotation.Nonnull;

import org.jalrenor.mc.clients.pdn.PdnUsageReport;
import org.jalrenor.mc.monitoring.model.PdnUsageReportEntity;
import org.jalrenor.primitives.JpdId;
import org.jalrenor.primitives.ServiceId;
import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

@Mapper(unmappedTargetPolicy = ReportingPolicy.ERROR)
interface PdnMonitoringMapper {
    /**
     * By MapStruct convention this loads the class named PdnMonitoringMapperImpl in this package.
     */
    PdnMonitoringMapper INSTANCE = Mappers.getMapper(PdnMonitoringMapper.class);

    PdnUsageReportEntity map(PdnUsageReport pdnUsageReport, JpdId jpdId);

    default ServiceId map(@Nonnull String serviceId) {
        return ServiceId.of(serviceId);
    }

    PdnUsageReportEntity.Month map(PdnUsageReport.Month month);
    PdnUsageReportEntity.Year map(PdnUsageReport.Year year);

}
