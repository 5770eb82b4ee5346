/*
 * Stores each polled edge status for its Jpd through the edge status repository. The base
 * publisher gets the event bus and an identity mapper, since the polled and published types are
 * both EdgeStatus.
 */
package org.jalrenor.mc.monitoring.edgestatus;

import java.time.Instant;

import lombok.extern.slf4j.Slf4j;

import org.jalrenor.mc.clients.edgestatus.EdgeStatus;
import org.jalrenor.mc.events.node.NodeEventBus;
import org.jalrenor.mc.jdbc.repositories.JpdEdgeStatusRepository;
import org.jalrenor.mc.monitoring.MonitoredObjectPublisher;
import org.jalrenor.mc.monitoring.model.EdgeStatusEntity;
import org.jalrenor.mc.monitoring.model.Jpd;

@Slf4j
class Publisher extends MonitoredObjectPublisher<EdgeStatus, EdgeStatus> {

    private final JpdEdgeStatusRepository jpdEdgeStatusRepository;

    public Publisher(JpdEdgeStatusRepository jpdEdgeStatusRepository, NodeEventBus nodeEventBus) {
        super(identityMapper(), nodeEventBus);
        this.jpdEdgeStatusRepository = jpdEdgeStatusRepository;
    }

    @Override
    protected void doPublishObject(Jpd jpd, EdgeStatus edgeStatusResponse) {
        log.info("Saving edge status for Jpd {}", jpd.getJpdId());
        // The saved timestamp is the save time in epoch milliseconds from the system clock, not
        // from the Clock handed to PollingMonitor. Only the response's data is stored.
        jpdEdgeStatusRepository.upsert(new EdgeStatusEntity(jpd.getJpdId(), Instant.now().toEpochMilli(), edgeStatusResponse.getData()));
    }
}
