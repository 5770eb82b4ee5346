/*
 * Publishes polled storage info through an identity mapping, so the object saved is the
 * StorageInfo as received, and stores it per Jpd by calling Repository.replace with the Jpd's id.
 */
package org.jalrenor.mc.monitoring.storage;

import lombok.extern.slf4j.Slf4j;

import org.jalrenor.mc.clients.storage.StorageInfo;
import org.jalrenor.mc.events.node.NodeEventBus;
import org.jalrenor.mc.monitoring.MonitoredObjectPublisher;
import org.jalrenor.mc.monitoring.model.Jpd;

@Slf4j
public class Publisher extends MonitoredObjectPublisher<StorageInfo, StorageInfo> {

    private final Repository repository;

    Publisher(final Repository repository, final NodeEventBus nodeEventBus) {
        super(identityMapper(), nodeEventBus);
        this.repository = repository;
    }

    /**
     * Receives the already-mapped object; with the identity mapper, monitoredObject is the polled
     * StorageInfo itself.
     */
    @Override
    public void doPublishObject(final Jpd jpd, final StorageInfo monitoredObject) {
        log.info("Saving storageinfo for Jpd {}", jpd.getJpdId());
        repository.replace(jpd.getJpdId(), monitoredObject);
    }
}
