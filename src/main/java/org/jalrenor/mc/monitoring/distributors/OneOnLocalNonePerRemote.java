/*
 * Assigns each local JPD to one node and skips remote JPDs; each node still gets a set, which may
 * be empty.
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
 * Local JPDs are distributed among nodes; remote JPDs are ignored.
 */
@Slf4j
public class OneOnLocalNonePerRemote extends Distributor {

    @Override
    public Map<NodeId, Set<Jpd>> doDistribute(List<Jpd> jpds, List<NodeId> nodeIds) {
        log.debug("Distributing JPDs.");
        Map<NodeId, Set<Jpd>> partition = nodeIds.stream()
                .collect(Collectors.toMap(nodeId -> nodeId, nodeId -> new HashSet<>()));
        jpds.forEach(jpd -> {
            if (jpd.getBaseUrl().isLocal()) {
                // Positions count remote JPDs too. With nodes A and B and JPDs [remote, local1,
                // local2], local1 at index 1 goes to B and local2 at index 2 goes to A.
                partition.get(selectMonitor(jpds, nodeIds, jpd)).add(jpd);
            }
        });
        log.debug("New partition: {}", partition);
        return partition;
    }
}
