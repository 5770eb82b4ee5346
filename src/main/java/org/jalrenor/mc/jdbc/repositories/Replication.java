package org.jalrenor.mc.jdbc.repositories;

import lombok.Builder;
import lombok.Data;

import org.jalrenor.primitives.JpdId;

/**
 * A row of mc_replication; its id is set when it is created.
 */
@Data
@Builder
public class Replication {
    /**
     * Null in a row built in code until it is created; the value comes from the database.
     */
    private EntityId id;
    private JpdId sourceJpd;
    private JpdId targetJpd;
    private String url;
    private String repoKey;
    private ReplicationType replicationType;
    private boolean enabled;

    public enum ReplicationType {
        PUSH, PULL
    }
}
