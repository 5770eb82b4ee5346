/*
 * Builds the two topology monitors, remote and local, from one shared recipe that differs only in
 * monitor name and distributor: NoneOnLocalOnePerRemote for remote, AllOnLocalNonePerRemote for
 * local. Each LocalMonitor wraps a PollingMonitor whose executor fetches a Jpd's topology through
 * its client and whose Publisher maps it, posts it on the node event bus and records or clears
 * topology issues. Unlike storage info, the polling interval comes from the caller, already in
 * milliseconds. Each call creates a new Publisher, executor and repository facades, so the two
 * monitors share only the collaborators passed in.
 */
package org.jalrenor.mc.monitoring.topology;

import java.time.Clock;

import javax.sql.DataSource;

import lombok.experimental.UtilityClass;

import org.jalrenor.mc.clients.JpdClients;
import org.jalrenor.mc.events.node.NodeEventBus;
import org.jalrenor.mc.jdbc.repositories.IdGenerator;
import org.jalrenor.mc.jdbc.repositories.JpdRepositoryFacade;
import org.jalrenor.mc.jdbc.repositories.JpdTopologyIssuesRepositoryFacade;
import org.jalrenor.mc.monitoring.LocalMonitor;
import org.jalrenor.mc.monitoring.PollingMonitor;
import org.jalrenor.mc.monitoring.distributors.AllOnLocalNonePerRemote;
import org.jalrenor.mc.monitoring.distributors.Distributor;
import org.jalrenor.mc.monitoring.distributors.NoneOnLocalOnePerRemote;
import org.jalrenor.mc.saas.JpdSaasRepository;
import org.jalrenor.primitives.JpdIdSupplier;
import org.jalrenor.primitives.NodeIdSupplier;

@UtilityClass
public class MonitorFactory {

    /**
     * Distinct names let the remote and local monitors be told apart when both run on one node.
     */
    private static final String REMOTE_TOPOLOGY_MONITOR_NAME = "remoteTopology";
    private static final String LOCAL_TOPOLOGY_MONITOR_NAME = "localTopology";

    /**
     * Calling both factory methods yields two separate monitors; which Jpds each one polls depends
     * on its distributor.
     */
    public static LocalMonitor newRemoteTopologyMonitor(final DataSource dataSource,
                                                        final IdGenerator idGenerator,
                                                        final NodeIdSupplier nodeIdSupplier,
                                                        final JpdClients jpdClients,
                                                        final NodeEventBus nodeEventBus,
                                                        long pollingIntervalMillis,
                                                        final JpdSaasRepository jpdSaasRepository,
                                                        final JpdIdSupplier jpdIdSupplier) {
        return newTopologyMonitor(
            REMOTE_TOPOLOGY_MONITOR_NAME,
            new NoneOnLocalOnePerRemote(),
            dataSource,
            idGenerator,
            nodeIdSupplier,
            jpdClients,
            nodeEventBus,
            pollingIntervalMillis,
            jpdSaasRepository,
            jpdIdSupplier
        );
    }

    public static LocalMonitor newLocalTopologyMonitor(final DataSource dataSource,
                                                       final IdGenerator idGenerator,
                                                       final NodeIdSupplier nodeIdSupplier,
                                                       final JpdClients jpdClients,
                                                       final NodeEventBus nodeEventBus,
                                                       long pollingIntervalMillis,
                                                       final JpdSaasRepository jpdSaasRepository,
                                                       final JpdIdSupplier jpdIdSupplier) {
        return newTopologyMonitor(
            LOCAL_TOPOLOGY_MONITOR_NAME,
            new AllOnLocalNonePerRemote(),
            dataSource,
            idGenerator,
            nodeIdSupplier,
            jpdClients,
            nodeEventBus,
            pollingIntervalMillis,
            jpdSaasRepository,
            jpdIdSupplier
        );
    }

    /**
     * The Publisher also receives the SaaS repository and JpdIdSupplier, which it consults on
     * every error publication; the issues facade and the Jpd facade are both built over the same
     * DataSource, and nodeIdSupplier is read once here.
     */
    private static LocalMonitor newTopologyMonitor(final String monitorName,
                                                   final Distributor distributor,
                                                   final DataSource dataSource,
                                                   final IdGenerator idGenerator,
                                                   final NodeIdSupplier nodeIdSupplier,
                                                   final JpdClients jpdClients,
                                                   final NodeEventBus nodeEventBus,
                                                   final long pollingIntervalMillis,
                                                   final JpdSaasRepository jpdSaasRepository,
                                                   final JpdIdSupplier jpdIdSupplier) {
        // @formatter:off
        final Publisher publisher = new Publisher(nodeEventBus,
            new JpdTopologyIssuesRepositoryFacade(dataSource),
            jpdSaasRepository,
            jpdIdSupplier);
        // @formatter:on
        return new LocalMonitor(
            monitorName,
            nodeIdSupplier.get(),
            new PollingMonitor<>(
                Clock.systemUTC(),
                new PollingRequestExecutor(jpdClients),
                publisher,
                pollingIntervalMillis
            ),
            new JpdRepositoryFacade(dataSource, idGenerator),
            nodeEventBus,
            distributor
        );
    }
}
