/*
 * Immutable JPD topology: a required JPD and set of service nodes, plus optional raw bytes.
 */
package org.jalrenor.mc.monitoring.model;

import java.nio.charset.StandardCharsets;
import java.util.Set;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.Value;

@Value
@Builder
public class JpdTopology {
    @NonNull
    Jpd jpd;
    @NonNull
    Set<JpdServiceNode> serviceNodes;
    /**
     * Left out of equals and hashCode, so topologies with the same JPD and nodes compare equal
     * whatever their raw bytes. toString decodes the bytes as UTF-8.
     */
    @EqualsAndHashCode.Exclude
    byte[] raw;

    @Override
    public String toString() {
        return "JpdTopology(jpd=" + this.getJpd() + ", serviceNodes=" + this.getServiceNodes() + ", raw=" + (raw == null ? null : new String(raw, StandardCharsets.UTF_8)) + ")";
    }
}
