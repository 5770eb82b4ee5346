/*
 * Stores JPD topology updates received from the node event bus and derives a membership of Mission
 * Control nodes from them. Raw topology changes and parsed topologies arrive as separate events. A
 * parsed topology is first checked for duplicate services, then cut down to whitelisted service
 * types. For a local JPD, only the node that comes first in the membership's node ids writes to
 * the repositories, and any membership change is published back on the bus; for a remote JPD the
 * repository write is unconditional. Every parsed topology then queues immediate polling triggers
 * for a fixed list of monitor names.
 */
package org.jalrenor.mc.monitoring;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import lombok.extern.slf4j.Slf4j;

import org.jetbrains.annotations.NotNull;
import org.jalrenor.mc.events.LocalPollingTrigger;
import org.jalrenor.mc.events.node.EventSubscriber;
import org.jalrenor.mc.events.node.NodeEventBus;
import org.jalrenor.mc.monitoring.model.JpdRawTopologyChanged;
import org.jalrenor.mc.monitoring.model.JpdServiceNode;
import org.jalrenor.mc.monitoring.model.JpdTopology;
import org.jalrenor.mc.monitoring.model.JpdTopologyIssue;
import org.jalrenor.mc.monitoring.model.JpdTopologyIssueType;
import org.jalrenor.mc.monitoring.repository.JpdRawTopologyRepository;
import org.jalrenor.mc.monitoring.repository.JpdTopologyIssuesRepository;
import org.jalrenor.mc.monitoring.repository.JpdTopologyRepository;
import org.jalrenor.primitives.JpdId;
import org.jalrenor.primitives.Membership;
import org.jalrenor.primitives.NodeId;
import org.jalrenor.primitives.ServiceId;
import org.jalrenor.primitives.ServiceType;

@Slf4j
public class JpdTopologyDepositor {

    private final NodeId selfNodeId;
    private final JpdTopologyRepository jpdTopologyRepository;
    private final JpdRawTopologyRepository jpdRawTopologyRepository;
    private final JpdTopologyIssuesRepository jpdTopologyIssuesRepository;
    private final NodeEventBus nodeEventBus;
    /**
     * Only service nodes whose type is in this set reach the stored topology;
     * filterWhiteListServiceTypes drops all other types.
     */
    private final static Set<ServiceType> whiteListServiceTypes = Set.of(ServiceType.ARTIFACTORY, ServiceType.INSIGHT_SERVER, ServiceType.PIPELINES, ServiceType.XRAY, ServiceType.DISTRIBUTION, ServiceType.ACCESS, ServiceType.MISSION_CONTROL, ServiceType.JFCONNECT, ServiceType.REPLICATOR, ServiceType.TRACKER);
    /**
     * Last membership this depositor published; it is null until the first local topology, so the
     * first computed membership never equals it and is always submitted.
     */
    @Nullable
    private Membership membership;

    public JpdTopologyDepositor(NodeId selfNodeId, JpdTopologyRepository jpdTopologyRepository, JpdRawTopologyRepository jpdRawTopologyRepository, JpdTopologyIssuesRepository jpdTopologyIssuesRepository, NodeEventBus nodeEventBus) {
        this.selfNodeId = selfNodeId;
        this.jpdTopologyRepository = jpdTopologyRepository;
        this.jpdRawTopologyRepository = jpdRawTopologyRepository;
        this.jpdTopologyIssuesRepository = jpdTopologyIssuesRepository;
        this.nodeEventBus = nodeEventBus;
        this.membership = null;
        // The two subscriptions route each event type to its own overload of handle.
        nodeEventBus.subscribe(JpdRawTopologyChanged.class, new EventSubscriber<>() {
            @Override
            public void onEvent(JpdRawTopologyChanged jpdRawTopologyChanged) {
                handle(jpdRawTopologyChanged);
            }
        });
        nodeEventBus.subscribe(JpdTopology.class, new EventSubscriber<>() {
            @Override
            public void onEvent(JpdTopology jpdTopology) {
                handle(jpdTopology);
            }
        });
    }

    private void handle(JpdRawTopologyChanged jpdRawTopologyChanged) {
        JpdTopology jpdTopology = jpdRawTopologyChanged.getJpdTopology();
        // A local JPD's raw topology is written only when this node is first in the membership
        // computed from that same topology; a remote JPD's raw topology is written
        // unconditionally.
        if (jpdTopology.getJpd().getBaseUrl().isLocal()) {
            Membership newMembership = getMembership(jpdTopology);
            if (isFirstNodeInMembership(newMembership)) {
                jpdRawTopologyRepository.replaceRaw(jpdTopology.getJpd().getJpdId(), jpdTopology.getRaw());
            }
        } else {
            jpdRawTopologyRepository.replaceRaw(jpdTopology.getJpd().getJpdId(), jpdTopology.getRaw());
        }
    }

    private void handle(JpdTopology jpdTopology) {
        // The duplicate check runs on the unfiltered topology, before whitelisting removes any
        // service nodes.
        checkExistingServices(jpdTopology);
        // The copy keeps jpd and raw unchanged and replaces only the service nodes with the
        // whitelisted subset.
        JpdTopology filteredJpdTopology = JpdTopology.builder()
                .jpd(jpdTopology.getJpd())
                .serviceNodes(filterWhiteListServiceTypes(jpdTopology.getServiceNodes()))
                .raw(jpdTopology.getRaw())
                .build();

        if (filteredJpdTopology.getJpd().getBaseUrl().isLocal()) {
            // MISSION_CONTROL is whitelisted, so filtering removes no node that getMembership
            // would count.
            Membership newMembership = getMembership(filteredJpdTopology);
            if (isFirstNodeInMembership(newMembership)) {
                jpdTopologyRepository.replace(filteredJpdTopology);
            }
            // Check if membership has changed. If yes publish it
            if (!newMembership.equals(membership)) {
                // Publishing does not depend on whether this node wrote the topology, so every
                // subscriber on this node's bus, such as LocalMonitor, learns of the change.
                membership = newMembership;
                nodeEventBus.submit(membership);
            }
        } else {
            jpdTopologyRepository.replace(filteredJpdTopology);
        }
        // On each topology update trigger immediate polling for this jpd, local or not.
        final JpdId jpdId = filteredJpdTopology.getJpd().getJpdId();
        // Each name is matched against a LocalMonitor's monitorName; LocalMonitor keeps a trigger
        // only when the name matches and it currently monitors the JPD.
        nodeEventBus.submit(new LocalPollingTrigger("proxy", jpdId));
        nodeEventBus.submit(new LocalPollingTrigger("customJpdUrl", jpdId));
        nodeEventBus.submit(new LocalPollingTrigger("license", jpdId));
        nodeEventBus.submit(new LocalPollingTrigger("platformSecurity", jpdId));
        nodeEventBus.submit(new LocalPollingTrigger("version", jpdId));
        nodeEventBus.submit(new LocalPollingTrigger("storageInfo", jpdId));
        nodeEventBus.submit(new LocalPollingTrigger("lifecycleLink", jpdId));
        nodeEventBus.submit(new LocalPollingTrigger("entitlement", jpdId));
    }

    private Set<JpdServiceNode> filterWhiteListServiceTypes(Set<JpdServiceNode> serviceNodes) {
        return serviceNodes.stream()
                .filter(jpdServiceNode -> whiteListServiceTypes.contains(jpdServiceNode.getServiceId().getServiceType()))
                .collect(Collectors.toSet());
    }

    private void checkExistingServices(JpdTopology jpdTopology) {
        // Each map entry becomes one detail string; for example {"jpd-b" -> {s1, s2}} yields the
        // message "Topology has duplicate service(s) in JPD(s): [jpd-b (s1, s2)]".
        Map<String, Set<ServiceId>> existingServices = jpdTopologyRepository.existingServices(jpdTopology);
        List<String> details = existingServices.entrySet().stream().map(entry -> entry.getKey() + " (" + entry.getValue().stream().map(ServiceId::toString).collect(Collectors.joining(", ")) + ")").toList();
        // An issue is written only when duplicates exist; an empty map writes nothing.
        if (!existingServices.isEmpty()) {
            JpdTopologyIssue issue = JpdTopologyIssue.builder()
                    .message("Topology has duplicate service(s) in JPD(s): " + details)
                    .type(JpdTopologyIssueType.SERVICE_ID_DUPLICATE)
                    .jpdId(jpdTopology.getJpd().getJpdId())
                    .build();
            jpdTopologyIssuesRepository.replaceTopologyIssue(issue);
        }
    }

    private boolean isFirstNodeInMembership(Membership newMembership) {
        // first() needs a non-empty membership; getMembership always adds selfNodeId, so there is
        // at least one element.
        return selfNodeId.equals(newMembership.getNodeIds().first());
    }

    @NotNull
    private Membership getMembership(JpdTopology jpdTopology) {
        // Only Mission Control nodes in state ONLINE count toward membership.
        Collection<NodeId> serviceNodeIds = jpdTopology.getServiceNodes().stream()
                .filter(serviceNode -> serviceNode.getServiceId().getServiceType() == ServiceType.MISSION_CONTROL)
                .filter(serviceNode -> serviceNode.getState() == JpdServiceNode.State.ONLINE)
                .map(JpdServiceNode::getNodeId)
                .collect(Collectors.toList());
        // This node is added even when the topology does not report it online, so it is always a
        // member; if it is also listed, Membership.of receives its id twice.
        serviceNodeIds.add(selfNodeId);
        return Membership.of(serviceNodeIds);
    }

}
