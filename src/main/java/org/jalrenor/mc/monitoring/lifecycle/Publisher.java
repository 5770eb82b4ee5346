/*
 * Stores each polled lifecycle link result in the repository under the id of the JPD it came from,
 * while the base class is given the node event bus.
 */
package org.jalrenor.mc.monitoring.lifecycle;

import lombok.extern.slf4j.Slf4j;

import org.jalrenor.mc.clients.lifecycle.LifecycleLinkResult;
import org.jalrenor.mc.events.node.NodeEventBus;
import org.jalrenor.mc.monitoring.MonitoredObjectPublisher;
import org.jalrenor.mc.monitoring.model.Jpd;

/**
 * Publisher is responsible for writing the obtained data to the repository.
 */
@Slf4j
public class Publisher extends MonitoredObjectPublisher<LifecycleLinkResult, LifecycleLinkResult> {

    private final Repository repository;

    Publisher(Repository repository, NodeEventBus nodeEventBus) {
        // An identity mapper fits because the polled type and the published type are both
        // LifecycleLinkResult.
        super(MonitoredObjectPublisher.identityMapper(), nodeEventBus);
        this.repository = repository;
    }

    @Override
    protected void doPublishObject(Jpd jpd, LifecycleLinkResult object) {
        log.info("Saving lifecycle link data for Jpd {}", jpd.getJpdId());
        // Keys the stored data by JPD id, so results from different JPDs are kept apart.
        repository.replace(jpd.getJpdId(), object);
    }
}
