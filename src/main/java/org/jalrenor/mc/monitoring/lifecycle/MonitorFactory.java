/*
 * Builds the local monitor for lifecycle links. It wires a polling monitor whose executor asks
 * each JPD's client for link data and whose publisher stores the results, plus a repository
 * facade, the node event bus and a distributor. A single MonitoringLifecycleLinkRepository
 * instance serves both the executor's capability check and the publisher's writes. The polling
 * interval comes from cluster properties under the key "monitoring.lifecycleLink.polling".
 */
package org.jalrenor.mc.monitoring.lifecycle;

import java.time.Clock;

import javax.sql.DataSource;

import lombok.experimental.UtilityClass;

import org.jalrenor.mc.clients.JpdClientProvider;
import org.jalrenor.mc.clients.JpdClients;
import org.jalrenor.mc.clients.lifecycle.LifecycleLinkResult;
import org.jalrenor.mc.environment.ClusterProperties;
import org.jalrenor.mc.events.node.NodeEventBus;
import org.jalrenor.mc.jdbc.repositories.IdGenerator;
import org.jalrenor.mc.jdbc.repositories.JpdRepositoryFacade;
import org.jalrenor.mc.jdbc.repositories.MonitoringLifecycleLinkRepository;
import org.jalrenor.mc.monitoring.LocalMonitor;
import org.jalrenor.mc.monitoring.PollingMonitor;
import org.jalrenor.mc.monitoring.distributors.OneOnLocalOnePerRemote;
import org.jalrenor.mc.monitoring.utils.DurationConfigHelper;
import org.jalrenor.primitives.NodeIdSupplier;

/**
 * A factory for creating a lifecycle monitoring monitor.
 *
 * @see LocalMonitor
 */
@UtilityClass
public class MonitorFactory {
    /**
     * Passed as the first argument to LocalMonitor, so it is the name this monitor is registered
     * under.
     */
    public static final String LIFECYCLE_LINK_MONITOR_NAME = "lifecycleLink";

    /**
     * Creates, configures and wires `local monitoring process` components.
     *
     * @return a new instance of the `local monitoring process` ready to run.
     * @see LocalMonitor
     */
    public static LocalMonitor newLocalMonitor(
        DataSource dataSource,
        IdGenerator idGenerator,
        NodeIdSupplier nodeIdSupplier,
        JpdClients jpdClients,
        NodeEventBus nodeEventBus,
        ClusterProperties clusterProperties
    ) {
        // The node id is read once here, so it stays fixed for the life of this monitor. The
        // jpdClients argument is passed on as a JpdClientProvider.
        return new LocalMonitor(
            LIFECYCLE_LINK_MONITOR_NAME,
            nodeIdSupplier.get(),
            newPollingMonitor(jpdClients, dataSource, clusterProperties, nodeEventBus),
            new JpdRepositoryFacade(dataSource, idGenerator),
            nodeEventBus,
            new OneOnLocalOnePerRemote(false)
        );
    }

    private static PollingMonitor<LifecycleLinkResult, LifecycleLinkResult> newPollingMonitor(
        JpdClientProvider jpdClientProvider,
        DataSource dataSource,
        ClusterProperties clusterProperties,
        NodeEventBus nodeEventBus
    ) {
        // Converts the configured duration to milliseconds, so a configured 30 seconds becomes
        // 30000.
        final long pollingIntervalMillis = DurationConfigHelper.getDuration(clusterProperties, "monitoring.lifecycleLink.polling").toMillis();
        // One repository object is shared, so capability checks and saved results go through the
        // same storage.
        final Repository lifecycleLinkRepository = new MonitoringLifecycleLinkRepository(dataSource);
        // Uses a UTC system clock as the polling monitor's time source.
        return new PollingMonitor<>(
            Clock.systemUTC(),
            new PollingRequestExecutor(jpdClientProvider, lifecycleLinkRepository),
            new Publisher(lifecycleLinkRepository, nodeEventBus),
            pollingIntervalMillis
        );
    }
}
