/*
 * Concrete mapper that builds a JpdTopology from a Topology and a Jpd, tolerating null at each
 * step. The services list becomes an insertion-ordered set of JpdServiceNode, the raw bytes are
 * copied, and each service's fields pass through the id and state helpers inherited from
 * JpdTopologyMapper.
 */
package org.jalrenor.mc.monitoring.topology;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jalrenor.mc.clients.topology.Service;
import org.jalrenor.mc.clients.topology.Topology;
import org.jalrenor.mc.monitoring.model.Jpd;
import org.jalrenor.mc.monitoring.model.JpdServiceNode;
import org.jalrenor.mc.monitoring.model.JpdTopology;

class JpdTopologyMapperImpl extends JpdTopologyMapper {

    @Override
    public JpdTopology map(final Topology topology, final Jpd jpd) {
        // Returns null only when both inputs are null; a null topology alone still yields a
        // JpdTopology holding the Jpd, with service nodes and raw left unset.
        if (topology == null && jpd == null) {
            return null;
        }

        final JpdTopology.JpdTopologyBuilder jpdTopology = JpdTopology.builder();

        if (topology != null) {
            jpdTopology.serviceNodes(serviceListToJpdServiceNodeSet(topology.getServices()));

            byte[] raw = topology.getRaw();
            if (raw != null) {
                // Copies the array, so later writes to the Topology's bytes do not change the
                // built JpdTopology.
                jpdTopology.raw(Arrays.copyOf(raw, raw.length));
            }
        }

        jpdTopology.jpd(jpd);

        return jpdTopology.build();
    }

    @Override
    public JpdServiceNode map(final Service serviceInfo) {
        // A null service maps to null, which the set building below then stores as a null element.
        if (serviceInfo == null) {
            return null;
        }

        final JpdServiceNode.JpdServiceNodeBuilder jpdServiceNode = JpdServiceNode.builder();

        jpdServiceNode.ip(serviceInfo.getIp());
        jpdServiceNode.serviceId(serviceId(serviceInfo.getServiceId()));
        jpdServiceNode.nodeId(nodeId(serviceInfo.getNodeId()));
        jpdServiceNode.state(state(serviceInfo.getState()));
        jpdServiceNode.version(serviceInfo.getVersion());
        jpdServiceNode.revision(serviceInfo.getRevision());

        return jpdServiceNode.build();
    }

    protected Set<JpdServiceNode> serviceListToJpdServiceNodeSet(final List<Service> list) {
        if (list == null) {
            return null;
        }

        // Sized from the list and kept in insertion order; services whose nodes are equal by
        // JpdServiceNode's equals collapse into one entry, so three services with two distinct
        // nodes give a set of two.
        final Set<JpdServiceNode> set = LinkedHashSet.newLinkedHashSet(list.size());
        for (final Service service : list) {
            set.add(map(service));
        }

        return set;
    }
}
