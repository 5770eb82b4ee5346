/*
 * Publishes each polled map of platform security flags to the cluster event bus as a
 * JpdSecurityFlagsChange event and logs the Jpd id. The node event bus and the mapper go to the
 * base class.
 */
package org.jalrenor.mc.monitoring.platformsecurity;

import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.jalrenor.mc.events.JpdSecurityFlagsChange;
import org.jalrenor.mc.events.cluster.ClusterEventBus;
import org.jalrenor.mc.events.node.NodeEventBus;
import org.jalrenor.mc.monitoring.MonitoredObjectPublisher;
import org.jalrenor.mc.monitoring.model.Jpd;

@Slf4j
public class Publisher extends MonitoredObjectPublisher<Map<String, Boolean>, Map<String, Boolean>> {

    private final ClusterEventBus clusterEventBus;

    Publisher(ClusterEventBus clusterEventBus, NodeEventBus nodeEventBus) {
        super(identityMapper(), nodeEventBus);
        this.clusterEventBus = clusterEventBus;
    }

    /**
     * Overridden to call doPublishObject unconditionally, so every map handed in is submitted,
     * even one equal to the previous poll's.
     */
    @Override
    public void publishObjectIfNeeded(Jpd jpd, Map<String, Boolean> obj) {
        doPublishObject(jpd, obj);
    }

    @Override
    public void doPublishObject(Jpd jpd, Map<String, Boolean> platformSecurityFlags) {
        log.info("Publishing platform security flags for Jpd {}", jpd.getJpdId());
        clusterEventBus.submit(new JpdSecurityFlagsChange(platformSecurityFlags));
    }

}
