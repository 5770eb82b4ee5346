package org.jalrenor.mc.jdbc.repositories;

/**
 * The type of a stored service, as written to mc_service.service_type.
 */
public enum ServiceType {
    ARTIFACTORY,
    XRAY,
    DISTRIBUTION,
    PIPELINES,
    INSIGHT_SERVER,
    ACCESS,
    MISSION_CONTROL,
    JFCONNECT,
    REPLICATOR,
    TRACKER,
    UNKNOWN
}
