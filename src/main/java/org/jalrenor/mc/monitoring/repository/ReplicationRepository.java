/*
 * Stores a Jpd's replications by replacing its whole list in one call and tells whether a Jpd is
 * capable of replications; it also serves as the Jpd provider that ReplicationDetailsConverter
 * expects.
 */
package org.jalrenor.mc.monitoring.repository;

import java.util.List;

import org.jalrenor.mc.monitoring.model.MonitoringReplication;
import org.jalrenor.mc.monitoring.replication.ReplicationDetailsConverter;
import org.jalrenor.primitives.JpdId;

/**
 * Storing JPD replications.
 */
public interface ReplicationRepository extends ReplicationDetailsConverter.JpdProvider {

    void replace(final JpdId jpdId, final List<MonitoringReplication> replications);

    boolean isReplicationsCapable(final JpdId jpdId);
}
