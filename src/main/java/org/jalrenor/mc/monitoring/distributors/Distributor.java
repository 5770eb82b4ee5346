/*
 * Fixes a deterministic order before a subclass splits JPDs among nodes. Nodes are sorted by their
 * id value and JPDs by registration time, so the result does not depend on the iteration order of
 * the input sets.
 */
package org.jalrenor.mc.monitoring.distributors;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;

import org.jalrenor.mc.monitoring.model.Jpd;
import org.jalrenor.primitives.NodeId;

@Slf4j
public abstract class Distributor {
    /**
     * Distributes JPDs between nodes.
     **/
    protected Distributor() {
    }

    public final Map<NodeId, Set<Jpd>> distribute(Set<Jpd> jpds, Set<NodeId> nodeIds) {
        List<NodeId> sortedNodeIds = new ArrayList<>(nodeIds);
        sortedNodeIds.sort(Comparator.comparing(NodeId::getImpl));
        List<Jpd> sortedJpds = new ArrayList<>(jpds);
        sortedJpds.sort(Comparator.comparing(Jpd::getRegistrationTime));
        return doDistribute(sortedJpds, sortedNodeIds);
    }

    public abstract Map<NodeId, Set<Jpd>> doDistribute(List<Jpd> jpds, List<NodeId> nodeIds);

    protected NodeId selectMonitor(List<Jpd> jpds, List<NodeId> nodeIds, Jpd jpd) {
        // Assigns by position, round robin; with three nodes, the JPD at index 4 goes to node
        // index 1. An empty node list throws ArithmeticException.
        return nodeIds.get(jpds.indexOf(jpd) % nodeIds.size());
    }
}
