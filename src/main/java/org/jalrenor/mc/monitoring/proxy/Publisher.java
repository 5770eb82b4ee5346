/*
 * Stores the polled proxy, or its absence, and announces a change. doPublishObject writes the
 * value through ProxyRepository.replaceProxy and submits the shared ProxyChanged instance to the
 * cluster bus only when that call returns true. Unlike the platform security publisher, it keeps
 * the base class's publishObjectIfNeeded.
 */
package org.jalrenor.mc.monitoring.proxy;

import java.util.Optional;

import lombok.extern.slf4j.Slf4j;

import org.jalrenor.mc.clients.proxy.Proxy;
import org.jalrenor.mc.events.ProxyChanged;
import org.jalrenor.mc.events.cluster.ClusterEventBus;
import org.jalrenor.mc.events.node.NodeEventBus;
import org.jalrenor.mc.monitoring.MonitoredObjectPublisher;
import org.jalrenor.mc.monitoring.model.Jpd;
import org.jalrenor.mc.monitoring.repository.ProxyRepository;

@Slf4j
public class Publisher extends MonitoredObjectPublisher<Optional<Proxy>, Optional<Proxy>> {

    private final ProxyRepository repository;
    private final ClusterEventBus clusterEventBus;

    Publisher(ProxyRepository repository, ClusterEventBus clusterEventBus, NodeEventBus nodeEventBus) {
        super(identityMapper(), nodeEventBus);
        this.repository = repository;
        this.clusterEventBus = clusterEventBus;
    }

    @Override
    public void doPublishObject(Jpd jpd, Optional<Proxy> proxy) {
        log.info("Saving proxies for Jpd {}", jpd.getJpdId());
        // An empty Optional becomes null, so the repository receives null when no proxy was
        // returned.
        boolean proxyChange = repository.replaceProxy(proxy.orElse(null));
        if (proxyChange) {
            clusterEventBus.submit(ProxyChanged.INSTANCE);
        }
    }

}
