/*
 * Converts replication details with a ReplicationDetailsConverter, then hands the resulting list
 * for one Jpd to the repository.
 */
package org.jalrenor.mc.monitoring.replication;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.jalrenor.mc.clients.replication.ReplicationResponseDetails;
import org.jalrenor.mc.events.node.NodeEventBus;
import org.jalrenor.mc.monitoring.MonitoredObjectPublisher;
import org.jalrenor.mc.monitoring.model.Jpd;
import org.jalrenor.mc.monitoring.model.MonitoringReplication;
import org.jalrenor.mc.monitoring.repository.ReplicationRepository;

@Slf4j
public class Publisher extends MonitoredObjectPublisher<ReplicationResponseDetails, List<MonitoringReplication>> {

    private final ReplicationRepository repository;

    Publisher(ReplicationRepository repository, NodeEventBus nodeEventBus) {
        // The repository doubles as the converter's JpdProvider, so target Jpds are resolved by
        // URL through the same store the results are written to.
        super(new ReplicationDetailsConverter(repository), nodeEventBus);
        this.repository = repository;
    }

    @Override
    public void doPublishObject(Jpd jpd, List<MonitoringReplication> monitoringReplications) {
        log.info("Saving replications for Jpd {}", jpd.getJpdId());
        // The full list for this Jpd id goes to repository.replace in one call.
        repository.replace(jpd.getJpdId(), monitoringReplications);
    }
}
