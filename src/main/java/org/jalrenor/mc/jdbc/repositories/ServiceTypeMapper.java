/*
 * Converts the primitives ServiceType into the repository ServiceType; Mappers.getMapper loads
 * ServiceTypeMapperImpl.
 */
package org.jalrenor.mc.jdbc.repositories;

import org.mapstruct.Mapper;
import org.mapstruct.factory.Mappers;

@Mapper
interface ServiceTypeMapper {
    ServiceTypeMapper INSTANCE = Mappers.getMapper(ServiceTypeMapper.class);

    ServiceType map(org.jalrenor.primitives.ServiceType serviceType);
}
