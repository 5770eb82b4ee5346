/*
 * Builds the edge-status LocalMonitor. Its PollingMonitor has an executor that asks each Jpd's
 * client for its edge status and a publisher that upserts the reply into the edge status
 * repository. The LocalMonitor wraps that PollingMonitor with the node id, a Jpd repository
 * facade, the event bus and a distributor built with false. One JpdEdgeStatusRepository is shared:
 * the executor uses it for its capability check and the publisher writes to it. All database
 * access goes through the master DataSource.
 */
package org.jalrenor.mc.monitoring.edgestatus;

import java.time.Clock;

import javax.sql.DataSource;

import lombok.experimental.UtilityClass;

import org.jalrenor.mc.clients.JpdClientProvider;
import org.jalrenor.mc.clients.JpdClients;
import org.jalrenor.mc.clients.edgestatus.EdgeStatus;
import org.jalrenor.mc.environment.ClusterProperties;
import org.jalrenor.mc.events.node.NodeEventBus;
import org.jalrenor.mc.jdbc.repositories.IdGenerator;
import org.jalrenor.mc.jdbc.repositories.JpdEdgeStatusRepository;
import org.jalrenor.mc.jdbc.repositories.JpdRepositoryFacade;
import org.jalrenor.mc.monitoring.LocalMonitor;
import org.jalrenor.mc.monitoring.PollingMonitor;
import org.jalrenor.mc.monitoring.distributors.OneOnLocalOnePerRemote;
import org.jalrenor.mc.monitoring.utils.DurationConfigHelper;
import org.jalrenor.primitives.NodeIdSupplier;

@UtilityClass
public class MonitorFactory {
    public static final String EDGE_STATUS_MONITOR_NAME = "edgeStatus";

    public LocalMonitor newLocalMonitor(
            DataSource master,
            IdGenerator idGenerator,
            NodeIdSupplier nodeIdSupplier,
            JpdClients jpdClients,
            NodeEventBus nodeEventBus,
            ClusterProperties clusterProperties
    ) {
        // The node id is read once here, so the monitor keeps whatever value the supplier returns
        // at construction time.
        return new LocalMonitor(
                EDGE_STATUS_MONITOR_NAME,
                nodeIdSupplier.get(),
                newPollingMonitor(
                        jpdClients,
                        master,
                        clusterProperties,
                        nodeEventBus
                ),
                new JpdRepositoryFacade(master, idGenerator),
                nodeEventBus,
                new OneOnLocalOnePerRemote(false)
        );
    }

    private PollingMonitor<EdgeStatus, EdgeStatus> newPollingMonitor(
            JpdClientProvider jpdClientProvider,
            DataSource dataSource,
            ClusterProperties clusterProperties,
            NodeEventBus nodeEventBus
    ) {
        // The configured polling duration is turned into milliseconds; for example, a duration of
        // 30 seconds becomes 30000.
        long pollingIntervalMillis = DurationConfigHelper.getDuration(clusterProperties, "monitoring.edgeStatus.polling").toMillis();
        JpdEdgeStatusRepository edgeStatusRepository = new JpdEdgeStatusRepository(dataSource);
        return new PollingMonitor<>(Clock.systemUTC(),
                new PollingRequestExecutor(jpdClientProvider, edgeStatusRepository),
                new Publisher(edgeStatusRepository, nodeEventBus), pollingIntervalMillis);
    }
}
