/*
 * Saves each polled version under its JPD's id. The identity mapper and the event bus are handed
 * to the base publisher.
 */
package org.jalrenor.mc.monitoring.version;

import lombok.extern.slf4j.Slf4j;

import org.jalrenor.mc.events.node.NodeEventBus;
import org.jalrenor.mc.monitoring.MonitoredObjectPublisher;
import org.jalrenor.mc.monitoring.model.Jpd;
import org.jalrenor.primitives.Version;

@Slf4j
class Publisher extends MonitoredObjectPublisher<Version, Version> {

    private final Repository repository;

    Publisher(Repository repository, NodeEventBus eventBus) {
        super(identityMapper(), eventBus);
        this.repository = repository;
    }

    @Override
    public void doPublishObject(Jpd jpd, Version systemVersion) {
        log.info("Saving version for Jpd {}", jpd.getJpdId());
        // The key is the JPD id, so a later poll of the same JPD overwrites its stored version
        // instead of adding another.
        repository.replace(jpd.getJpdId(), systemVersion);
    }
}
