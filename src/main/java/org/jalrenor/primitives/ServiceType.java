/*
 * Service types, each with the id prefix it is recognised by; ofPrefix finds the type for a given
 * prefix.
 */
package org.jalrenor.primitives;

public enum ServiceType {
    ARTIFACTORY("jfrt"),
    XRAY("jfxr"),
    DISTRIBUTION("jfds"),
    PIPELINES("jfpip"),
    INSIGHT_SERVER("jfisv"),
    ACCESS("jfac"),
    MISSION_CONTROL("jfmc"),
    JFCONNECT("jfcon"),
    REPLICATOR("jfrep"),
    TRACKER("jftrk"),
    UNKNOWN("");

    private final String prefix;

    ServiceType(String prefix) {
        this.prefix = prefix;
    }

    public static ServiceType ofPrefix(String prefix) {
        for (ServiceType type : values()) {
            // UNKNOWN is skipped so that its empty prefix never matches. The case-sensitive scan
            // falls through to UNKNOWN for an empty or unmatched prefix.
            if (type != UNKNOWN && type.prefix.equals(prefix)) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
