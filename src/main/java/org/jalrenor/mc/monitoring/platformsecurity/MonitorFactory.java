/*
 * Builds the local monitor that periodically polls platform security flags, as a map of string
 * keys to booleans, and sends them to the cluster event bus. newLocalMonitor wraps the
 * PollingMonitor made by newPollingMonitor in a LocalMonitor, together with the node id, a
 * JpdRepositoryFacade, the node event bus and a OneOnLocalNonePerRemote distributor. The
 * PollingMonitor pairs this package's PollingRequestExecutor, which issues the request, with its
 * Publisher, which hands the result on.
 */
package org.jalrenor.mc.monitoring.platformsecurity;

import java.time.Clock;
import java.util.Map;

import javax.sql.DataSource;

import lombok.experimental.UtilityClass;

import org.jalrenor.mc.clients.JpdClients;
import org.jalrenor.mc.clients.LocalJpdClientProvider;
import org.jalrenor.mc.environment.ClusterProperties;
import org.jalrenor.mc.events.cluster.ClusterEventBus;
import org.jalrenor.mc.events.node.NodeEventBus;
import org.jalrenor.mc.jdbc.repositories.IdGenerator;
import org.jalrenor.mc.jdbc.repositories.JpdRepositoryFacade;
import org.jalrenor.mc.jdbc.repositories.JpdServicesRepositoryFacade;
import org.jalrenor.mc.monitoring.LocalMonitor;
import org.jalrenor.mc.monitoring.PollingMonitor;
import org.jalrenor.mc.monitoring.distributors.OneOnLocalNonePerRemote;
import org.jalrenor.mc.monitoring.utils.DurationConfigHelper;
import org.jalrenor.primitives.NodeIdSupplier;

@UtilityClass
public class MonitorFactory {

    /**
     * Used as the LocalMonitor's name; the same word also appears in the polling interval config
     * key.
     */
    public static final String PLATFORM_SECURITY_MONITOR_NAME = "platformSecurity";

    public LocalMonitor newLocalMonitor(
            DataSource dataSource,
            IdGenerator idGenerator,
            NodeIdSupplier nodeIdSupplier,
            JpdClients jpdClients,
            ClusterProperties clusterProperties,
            NodeEventBus nodeEventBus,
            ClusterEventBus clusterEventBus
    ) {
        return new LocalMonitor(
                PLATFORM_SECURITY_MONITOR_NAME,
                nodeIdSupplier.get(),
                newPollingMonitor(jpdClients, dataSource, clusterProperties, clusterEventBus, nodeEventBus),
                new JpdRepositoryFacade(dataSource, idGenerator),
                nodeEventBus,
                new OneOnLocalNonePerRemote()
        );
    }

    private PollingMonitor<Map<String, Boolean>, Map<String, Boolean>> newPollingMonitor(
            LocalJpdClientProvider jpdClientProvider,
            DataSource dataSource,
            ClusterProperties clusterProperties,
            ClusterEventBus clusterEventBus,
            NodeEventBus nodeEventBus
    ) {
        // The 'monitoring.platformSecurity.polling' property is read as a Duration and converted
        // with toMillis, which truncates, so 1.5 seconds becomes 1500 and any sub-millisecond part
        // is dropped.
        final long pollingIntervalMillis = DurationConfigHelper.getDuration(clusterProperties, "monitoring.platformSecurity.polling").toMillis();
        return new PollingMonitor<>(
                Clock.systemUTC(),
                new PollingRequestExecutor(jpdClientProvider, new JpdServicesRepositoryFacade(dataSource)),
                new Publisher(clusterEventBus, nodeEventBus),
                pollingIntervalMillis
        );
    }

}
