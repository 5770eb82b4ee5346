/*
 * Publishes a polled custom URL by logging the JPD id at info level and replacing the stored URL
 * for that JPD. The base class receives identityMapper() and the node event bus, with URL as both
 * type arguments.
 */
package org.jalrenor.mc.monitoring.customjpdurl;

import java.net.URL;

import lombok.extern.slf4j.Slf4j;

import org.jalrenor.mc.events.node.NodeEventBus;
import org.jalrenor.mc.monitoring.MonitoredObjectPublisher;
import org.jalrenor.mc.monitoring.model.Jpd;

@Slf4j
class Publisher extends MonitoredObjectPublisher<URL, URL> {

    private final Repository repository;

    Publisher(Repository repository, NodeEventBus nodeEventBus) {
        super(identityMapper(), nodeEventBus);
        this.repository = repository;
    }

    @Override
    public void doPublishObject(Jpd jpd, URL customJpdUrl) {
        log.info("Saving custom Jpd URL for Jpd {}", jpd.getJpdId());
        repository.replace(jpd.getJpdId(), customJpdUrl);
    }
}
