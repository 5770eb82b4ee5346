/*
 * Maps each primitives ServiceType constant to the repository constant of the same name, with one
 * switch case per constant.
 */
package org.jalrenor.mc.jdbc.repositories;

class ServiceTypeMapperImpl implements ServiceTypeMapper {

    @Override
    public ServiceType map(org.jalrenor.primitives.ServiceType serviceType) {
        // A null type maps to null rather than throwing.
        if (serviceType == null) {
            return null;
        }

        ServiceType serviceType1;

        switch (serviceType) {
            case ARTIFACTORY:
                serviceType1 = ServiceType.ARTIFACTORY;
                break;
            case XRAY:
                serviceType1 = ServiceType.XRAY;
                break;
            case DISTRIBUTION:
                serviceType1 = ServiceType.DISTRIBUTION;
                break;
            case PIPELINES:
                serviceType1 = ServiceType.PIPELINES;
                break;
            case INSIGHT_SERVER:
                serviceType1 = ServiceType.INSIGHT_SERVER;
                break;
            case ACCESS:
                serviceType1 = ServiceType.ACCESS;
                break;
            case MISSION_CONTROL:
                serviceType1 = ServiceType.MISSION_CONTROL;
                break;
            case JFCONNECT:
                serviceType1 = ServiceType.JFCONNECT;
                break;
            case REPLICATOR:
                serviceType1 = ServiceType.REPLICATOR;
                break;
            case TRACKER:
                serviceType1 = ServiceType.TRACKER;
                break;
            case UNKNOWN:
                serviceType1 = ServiceType.UNKNOWN;
                break;
            // Reached only by a constant that has no case here. A constant added to the primitives
            // enum without a matching case therefore fails at run time, with a message such as
            // "Unexpected enum constant: NEW".
            default:
                throw new IllegalArgumentException("Unexpected enum constant: " + serviceType);
        }

        return serviceType1;
    }
}
