/*
 * Builds the monitor that polls each JPD for its version, then stores and announces the answers.
 * newLocalMonitor wraps a PollingMonitor in a LocalMonitor under the name held in
 * VERSION_MONITOR_NAME. The polling monitor joins a PollingRequestExecutor, which asks JPD clients
 * for their version, to a Publisher, which saves each result and is given the node event bus. One
 * DataSource backs all three repository facades, and the same event bus goes to both the
 * LocalMonitor and the Publisher.
 */
package org.jalrenor.mc.monitoring.version;

import java.time.Clock;

import javax.sql.DataSource;

import lombok.experimental.UtilityClass;

import org.jalrenor.mc.clients.JpdClientProvider;
import org.jalrenor.mc.clients.JpdClients;
import org.jalrenor.mc.environment.ClusterProperties;
import org.jalrenor.mc.events.node.NodeEventBus;
import org.jalrenor.mc.jdbc.repositories.IdGenerator;
import org.jalrenor.mc.jdbc.repositories.JpdRepositoryFacade;
import org.jalrenor.mc.jdbc.repositories.JpdServicesRepositoryFacade;
import org.jalrenor.mc.jdbc.repositories.MonitoringVersionRepositoryFacade;
import org.jalrenor.mc.monitoring.LocalMonitor;
import org.jalrenor.mc.monitoring.PollingMonitor;
import org.jalrenor.mc.monitoring.distributors.OneOnLocalOnePerRemote;
import org.jalrenor.mc.monitoring.utils.DurationConfigHelper;
import org.jalrenor.primitives.NodeIdSupplier;
import org.jalrenor.primitives.Version;

@UtilityClass
public class MonitorFactory {
    public static final String VERSION_MONITOR_NAME = "version";

    public static LocalMonitor newLocalMonitor(DataSource dataSource,
                                               IdGenerator idGenerator,
                                               NodeIdSupplier nodeIdSupplier,
                                               JpdClients jpdClients,
                                               NodeEventBus eventBus,
                                               ClusterProperties clusterProperties) {
        // The node id is read from the supplier once, here, so the monitor keeps the value the
        // supplier gave when the factory ran.
        return new LocalMonitor(VERSION_MONITOR_NAME,
                nodeIdSupplier.get(),
                newPollingMonitor(jpdClients, dataSource, clusterProperties, eventBus),
                new JpdRepositoryFacade(dataSource, idGenerator),
                eventBus,
                new OneOnLocalOnePerRemote(true));
    }

    private static PollingMonitor<Version, Version> newPollingMonitor(JpdClientProvider jpdClients,
                                                                      DataSource dataSource,
                                                                      ClusterProperties clusterProperties,
                                                                      NodeEventBus eventBus) {
        // The interval is read once, when the monitor is built. Duration.toMillis throws
        // ArithmeticException if the parsed duration holds more milliseconds than a long can.
        long pollingIntervalMillis = DurationConfigHelper.getDuration(clusterProperties, "monitoring.version.polling")
                .toMillis();
        // The poll times come from the system clock in UTC.
        return new PollingMonitor<>(Clock.systemUTC(),
                new PollingRequestExecutor(jpdClients, new JpdServicesRepositoryFacade(dataSource)),
                new Publisher(new MonitoringVersionRepositoryFacade(dataSource), eventBus),
                pollingIntervalMillis);
    }
}
