/*
 * Gives every node a set holding the earliest-registered local JPD, and nothing more. Because
 * distribute sorts JPDs by registration time first, findFirst picks the oldest local one. If no
 * JPD is local, every set stays empty.
 */
package org.jalrenor.mc.monitoring.distributors;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.jalrenor.mc.monitoring.model.Jpd;
import org.jalrenor.primitives.NodeId;

/**
 * Every node monitors the first local JPD; remote JPDs are ignored.
 */
@Slf4j
public class AllOnLocalNonePerRemote extends Distributor {

    @Override
    public Map<NodeId, Set<Jpd>> doDistribute(List<Jpd> jpds, List<NodeId> nodeIds) {
        log.debug("Distributing JPDs.");
        Map<NodeId, Set<Jpd>> partition = nodeIds.stream()
                .collect(Collectors.toMap(nodeId -> nodeId, nodeId -> new HashSet<>()));
        jpds.stream()
                .filter(jpd -> jpd.getBaseUrl().isLocal())
                .findFirst()
                .ifPresent(jpd -> partition.values().forEach(jpdSet -> jpdSet.add(jpd)));
        log.debug("New partition: {}", partition);
        return partition;
    }
}
