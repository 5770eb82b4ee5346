/*
 * Assigns each JPD, local or remote, to one node by its position in the sorted list. JPDs whose
 * base URL is legacy are skipped unless includeLegacy is true.
 */
package org.jalrenor.mc.monitoring.distributors;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.jalrenor.mc.monitoring.model.Jpd;
import org.jalrenor.primitives.NodeId;

/**
 * Each JPD, local or remote, is monitored by one node; legacy JPDs are skipped unless includeLegacy is set.
 */
@Slf4j
@AllArgsConstructor
public class OneOnLocalOnePerRemote extends Distributor {

    /**
     * The custom JPD URL monitor factory passes false, so legacy JPDs are excluded there.
     */
    private final boolean includeLegacy;

    @Override
    public Map<NodeId, Set<Jpd>> doDistribute(List<Jpd> jpds, List<NodeId> nodeIds) {
        log.debug("Distributing JPDs.");
        Map<NodeId, Set<Jpd>> partition = nodeIds.stream()
                .collect(Collectors.toMap(nodeId -> nodeId, nodeId -> new HashSet<>()));
        jpds.stream()
                .filter(jpd -> includeLegacy || !jpd.getBaseUrl().isLegacy())
                .forEach(jpd -> partition.get(selectMonitor(jpds, nodeIds, jpd)).add(jpd));
        log.debug("New partition: {}", partition);
        return partition;
    }
}
