/*
 * Converts a monitoring replication into this package's Replication row with a builder. It copies
 * the JPD references, URL, repo key and enabled flag, and converts the replication type name by
 * name. id is left for the insert to assign, and a null input returns null.
 */
package org.jalrenor.mc.jdbc.repositories;

import org.jalrenor.mc.monitoring.model.MonitoringReplication;

public class ReplicationMapperImpl implements ReplicationMapper {

    @Override
    public Replication map(MonitoringReplication monitoringReplication) {
        if (monitoringReplication == null) {
            return null;
        }

        org.jalrenor.mc.jdbc.repositories.Replication.ReplicationBuilder replication =
                org.jalrenor.mc.jdbc.repositories.Replication.builder();

        replication.sourceJpd(monitoringReplication.getSourceJpd());
        replication.targetJpd(monitoringReplication.getTargetJpd());
        replication.url(monitoringReplication.getUrl());
        replication.repoKey(monitoringReplication.getRepoKey());
        replication.replicationType(replicationTypeToReplicationType(monitoringReplication.getReplicationType()));
        // The source exposes enabled through isEnabled, and the value is copied as it is.
        replication.enabled(monitoringReplication.isEnabled());

        return replication.build();
    }

    /**
     * PUSH and PULL map to the target constant of the same name, and null maps to null.
     */
    protected org.jalrenor.mc.jdbc.repositories.Replication.ReplicationType replicationTypeToReplicationType(MonitoringReplication.ReplicationType replicationType) {
        if (replicationType == null) {
            return null;
        }

        org.jalrenor.mc.jdbc.repositories.Replication.ReplicationType replicationType1;

        switch (replicationType) {
            case PUSH:
                replicationType1 = org.jalrenor.mc.jdbc.repositories.Replication.ReplicationType.PUSH;
                break;
            case PULL:
                replicationType1 = org.jalrenor.mc.jdbc.repositories.Replication.ReplicationType.PULL;
                break;
            default:
                // Any other constant raises IllegalArgumentException, which stops the whole
                // replace job in MonitoringReplicationRepositoryFacade.
                throw new IllegalArgumentException( "Unexpected enum constant: " + replicationType );
        }

        return replicationType1;
    }
}
