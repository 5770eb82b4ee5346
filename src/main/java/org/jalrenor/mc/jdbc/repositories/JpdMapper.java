/*
 * Declares the MapStruct conversion from the JDBC JPD entity to the monitoring Jpd model. baseUrl
 * is left out of property copying and filled afterwards by setBaseUrl from the entity's url and
 * legacy flag, which is where InvalidJpdBaseUrlException can arise. map(Long) turns the stored key
 * into a JpdId.
 */
package org.jalrenor.mc.jdbc.repositories;

import org.jalrenor.mc.clients.InvalidJpdBaseUrlException;
import org.jalrenor.mc.clients.JpdBaseUrl;
import org.jalrenor.primitives.JpdId;
import org.mapstruct.AfterMapping;
import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.MappingTarget;
import org.mapstruct.ReportingPolicy;

@Mapper(unmappedTargetPolicy = ReportingPolicy.ERROR)
public interface JpdMapper {
    @Mapping(target = "baseUrl", ignore = true)
    org.jalrenor.mc.monitoring.model.Jpd map(Jpd jpdEntity) throws InvalidJpdBaseUrlException;

    default JpdId map(Long jpdId) {
        return JpdId.of(jpdId);
    }

    @AfterMapping
    default void setBaseUrl(Jpd jpdEntity, @MappingTarget org.jalrenor.mc.monitoring.model.Jpd.JpdBuilder jpdBuilder) throws InvalidJpdBaseUrlException {
        jpdBuilder.baseUrl(JpdBaseUrl.create(jpdEntity.getUrl(), jpdEntity.isLegacy()));
    }
}
