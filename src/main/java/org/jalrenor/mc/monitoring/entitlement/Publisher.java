/*
 * Saves each polled entitlement set for its Jpd through the Repository. It uses an identity mapper
 * because the polled and published types are both a set of strings.
 */
package org.jalrenor.mc.monitoring.entitlement;

import java.util.Set;

import lombok.extern.slf4j.Slf4j;

import org.jalrenor.mc.events.node.NodeEventBus;
import org.jalrenor.mc.monitoring.MonitoredObjectPublisher;
import org.jalrenor.mc.monitoring.model.Jpd;

@Slf4j
public class Publisher extends MonitoredObjectPublisher<Set<String>, Set<String>> {
    private final Repository repository;

    public Publisher(Repository repository, NodeEventBus nodeEventBus) {
        super(identityMapper(), nodeEventBus);
        this.repository = repository;
    }

    @Override
    protected void doPublishObject(Jpd jpd, Set<String> object) {
        log.info("Saving entitlement data for Jpd {}", jpd.getJpdId());
        repository.updateEntitlements(jpd.getJpdId(), object);
    }
}
