/*
 * Turns polled topologies into JpdTopology through MapStruct and spreads them over the node event
 * bus. A freshly published topology is submitted both as itself and wrapped in
 * JpdRawTopologyChanged, and the Jpd's stored topology issue is cleared; the cached path resends
 * only the raw-change event. On error it publishes an empty topology for the Jpd, so its service
 * nodes read as none, then stores the issue. Before each error decision it refreshes the inherited
 * isHomeJpdSaas flag from the SaaS repository.
 */
package org.jalrenor.mc.monitoring.topology;

import java.util.Collections;

import lombok.extern.slf4j.Slf4j;

import org.jalrenor.mc.clients.rest.RestException;
import org.jalrenor.mc.clients.topology.Topology;
import org.jalrenor.mc.events.node.NodeEventBus;
import org.jalrenor.mc.monitoring.MonitoredObjectPublisher;
import org.jalrenor.mc.monitoring.model.Jpd;
import org.jalrenor.mc.monitoring.model.JpdRawTopologyChanged;
import org.jalrenor.mc.monitoring.model.JpdTopology;
import org.jalrenor.mc.monitoring.model.JpdTopologyIssue;
import org.jalrenor.mc.monitoring.repository.JpdTopologyIssuesRepository;
import org.jalrenor.mc.saas.JpdSaasRepository;
import org.jalrenor.primitives.JpdIdSupplier;
import org.jalrenor.primitives.NodeId;
import org.mapstruct.factory.Mappers;

@Slf4j
class Publisher extends MonitoredObjectPublisher<Topology, JpdTopology> {

    /**
     * Static, so every Publisher shares one mapper instance, looked up through MapStruct's Mappers
     * factory.
     */
    private static final JpdTopologyMapper MAPPER = Mappers.getMapper(JpdTopologyMapper.class);

    /**
     * Kept alongside the copy given to the superclass because the overrides below submit events
     * directly.
     */
    private final NodeEventBus nodeEventBus;
    private final JpdTopologyIssuesRepository jpdTopologyIssuesRepository;
    private final JpdSaasRepository jpdSaasRepository;
    private final JpdIdSupplier jpdIdSupplier;

    Publisher(final NodeEventBus nodeEventBus,
              final JpdTopologyIssuesRepository jpdTopologyIssuesRepository,
              final JpdSaasRepository jpdSaasRepository,
              final JpdIdSupplier jpdIdSupplier) {
        super(
            MAPPER::map,
            nodeEventBus
        );

        this.nodeEventBus = nodeEventBus;
        this.jpdTopologyIssuesRepository = jpdTopologyIssuesRepository;
        this.jpdSaasRepository = jpdSaasRepository;
        this.jpdIdSupplier = jpdIdSupplier;
    }

    @Override
    protected void doPublishWhenCached(final Jpd jpd, final JpdTopology internalObject) {
        log.debug("Saving raw topology for Jpd {}", jpd.getJpdId());
        nodeEventBus.submit(new JpdRawTopologyChanged(internalObject));
    }

    /**
     * Final, so subclasses cannot skip the issue clearing that the error path relies on.
     */
    @Override
    protected final void doPublishObject(final Jpd jpd, final JpdTopology internalObject) {
        log.info("Saving topology for Jpd {}", jpd.getJpdId());
        nodeEventBus.submit(internalObject);
        nodeEventBus.submit(new JpdRawTopologyChanged(internalObject));
        jpdTopologyIssuesRepository.clearTopologyIssue(jpd);
    }

    @Override
    protected void doPublishError(final Jpd jpd, final JpdTopologyIssue jpdTopologyIssue) {
        super.doPublishError(jpd, jpdTopologyIssue);

        // Built with an empty service set and no raw bytes, so listeners see the Jpd as having no
        // services.
        doPublishObject(jpd, JpdTopology.builder()
                .jpd(jpd)
                .serviceNodes(Collections.emptySet())
                .build()
        );

        // Stored after doPublishObject, whose clearTopologyIssue runs first; in the reverse order
        // the clear would remove the issue just written.
        jpdTopologyIssuesRepository.replaceTopologyIssue(jpdTopologyIssue);
    }

    @Override
    public void publishErrorIfNeeded(final Jpd jpd, final RestException restException, final NodeId nodeId) {
        // Set just before delegating, so the superclass call sees the home Jpd's SaaS status as
        // looked up for this error.
        isHomeJpdSaas = jpdSaasRepository.isSaas(jpdIdSupplier.get());
        super.publishErrorIfNeeded(jpd, restException, nodeId);
    }

}
