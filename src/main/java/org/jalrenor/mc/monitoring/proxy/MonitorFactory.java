/*
 * Builds the local monitor that periodically polls the proxy setting, as an Optional Proxy, and
 * stores it. newLocalMonitor wraps the PollingMonitor from newPollingMonitor in a LocalMonitor
 * with the node id, a JpdRepositoryFacade, the node event bus and a OneOnLocalNonePerRemote
 * distributor. The PollingMonitor combines this package's PollingRequestExecutor with a Publisher
 * that writes through a ProxyMonitoringRepositoryFacade and announces changes on the cluster bus.
 */
package org.jalrenor.mc.monitoring.proxy;

import java.time.Clock;
import java.util.Optional;

import javax.sql.DataSource;

import lombok.experimental.UtilityClass;

import org.jalrenor.mc.clients.JpdClients;
import org.jalrenor.mc.clients.LocalJpdClientProvider;
import org.jalrenor.mc.clients.proxy.Proxy;
import org.jalrenor.mc.environment.ClusterProperties;
import org.jalrenor.mc.events.cluster.ClusterEventBus;
import org.jalrenor.mc.events.node.NodeEventBus;
import org.jalrenor.mc.jdbc.repositories.IdGenerator;
import org.jalrenor.mc.jdbc.repositories.JpdRepositoryFacade;
import org.jalrenor.mc.jdbc.repositories.JpdServicesRepositoryFacade;
import org.jalrenor.mc.jdbc.repositories.ProxyMonitoringRepositoryFacade;
import org.jalrenor.mc.monitoring.LocalMonitor;
import org.jalrenor.mc.monitoring.PollingMonitor;
import org.jalrenor.mc.monitoring.distributors.OneOnLocalNonePerRemote;
import org.jalrenor.mc.monitoring.utils.DurationConfigHelper;
import org.jalrenor.primitives.NodeIdSupplier;

@UtilityClass
public class MonitorFactory {

    /**
     * Used as the LocalMonitor's name and as the middle segment of the polling config key.
     */
    public static final String PROXY_MONITOR_NAME = "proxy";

    /**
     * The parameter order differs from the platform security factory: the two buses are swapped
     * and clusterProperties comes last, so callers must match this order.
     */
    public LocalMonitor newLocalMonitor(
            DataSource dataSource,
            IdGenerator idGenerator,
            NodeIdSupplier nodeIdSupplier,
            JpdClients jpdClients,
            NodeEventBus nodeEventBus,
            ClusterEventBus clusterEventBus,
            ClusterProperties clusterProperties
    ) {
        return new LocalMonitor(
                PROXY_MONITOR_NAME,
                nodeIdSupplier.get(),
                newPollingMonitor(jpdClients, dataSource, clusterProperties, clusterEventBus, nodeEventBus),
                new JpdRepositoryFacade(dataSource, idGenerator),
                nodeEventBus,
                new OneOnLocalNonePerRemote()
        );
    }

    private PollingMonitor<Optional<Proxy>, Optional<Proxy>> newPollingMonitor(
            LocalJpdClientProvider jpdClientProvider,
            DataSource dataSource,
            ClusterProperties clusterProperties,
            ClusterEventBus clusterEventBus,
            NodeEventBus nodeEventBus
    ) {
        // The 'monitoring.proxy.polling' property is read as a Duration and truncated to whole
        // milliseconds, so 30 seconds gives 30000.
        final long pollingIntervalMillis = DurationConfigHelper.getDuration(clusterProperties, "monitoring.proxy.polling").toMillis();
        return new PollingMonitor<>(
                Clock.systemUTC(),
                new PollingRequestExecutor(jpdClientProvider, new JpdServicesRepositoryFacade(dataSource)),
                new Publisher(new ProxyMonitoringRepositoryFacade(dataSource), clusterEventBus, nodeEventBus),
                pollingIntervalMillis
        );
    }

}
