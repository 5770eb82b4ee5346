package org.jalrenor.mc.events.cluster;

import lombok.RequiredArgsConstructor;

import org.jalrenor.mc.events.node.NodeEventBus;

/**
 * Events for every MC node. This program is one node, so an event goes to its own node bus.
 */
@RequiredArgsConstructor
public class ClusterEventBus {

    private final NodeEventBus nodeEventBus;

    public void submit(Object event) {
        nodeEventBus.submit(event);
    }
}
