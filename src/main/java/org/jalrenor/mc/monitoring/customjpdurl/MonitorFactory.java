/*
 * Assembles the custom JPD URL monitor. It builds a LocalMonitor for this node around a
 * PollingMonitor. That monitor's executor asks each eligible JPD for its custom base URL, and its
 * publisher stores each answer. Each call builds fresh repository facades over the given
 * DataSource. OneOnLocalOnePerRemote(false) gives each JPD whose base URL is not legacy to one
 * node.
 */
package org.jalrenor.mc.monitoring.customjpdurl;

import java.net.URL;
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
import org.jalrenor.mc.jdbc.repositories.MonitoringCustomJpdUrlRepositoryFacade;
import org.jalrenor.mc.monitoring.LocalMonitor;
import org.jalrenor.mc.monitoring.PollingMonitor;
import org.jalrenor.mc.monitoring.distributors.OneOnLocalOnePerRemote;
import org.jalrenor.mc.monitoring.utils.DurationConfigHelper;
import org.jalrenor.primitives.NodeIdSupplier;

@UtilityClass
public final class MonitorFactory {

    /**
     * Serves as the monitor's name, which the debug endpoints match against; the baseUrl notify
     * endpoint submits the same string.
     */
    public static final String CUSTOM_JPD_URL_MONITOR_NAME = "customJpdUrl";

    public static LocalMonitor newLocalMonitor(DataSource dataSource,
                                               IdGenerator idGenerator,
                                               NodeIdSupplier nodeIdSupplier,
                                               JpdClients jpdClients,
                                               NodeEventBus nodeEventBus,
                                               ClusterProperties clusterProperties) {
        // The node id is read from the supplier once, when the monitor is built.
        return new LocalMonitor(
                CUSTOM_JPD_URL_MONITOR_NAME,
                nodeIdSupplier.get(),
                newPollingMonitor(jpdClients, dataSource, clusterProperties, nodeEventBus),
                new JpdRepositoryFacade(dataSource, idGenerator),
                nodeEventBus,
                new OneOnLocalOnePerRemote(false));
    }

    private static PollingMonitor<URL, URL> newPollingMonitor(JpdClientProvider jpdClientProvider,
                                                              DataSource dataSource,
                                                              ClusterProperties clusterProperties,
                                                              NodeEventBus nodeEventBus) {
        // The interval is read through DurationConfigHelper under the key
        // monitoring.customJpdUrl.polling and converted to milliseconds; for example, a 30-second
        // duration gives 30000.
        long pollingIntervalMillis = DurationConfigHelper.getDuration(clusterProperties, "monitoring.customJpdUrl.polling").toMillis();
        return new PollingMonitor<>(
                Clock.systemUTC(),
                new PollingRequestExecutor(jpdClientProvider, new JpdServicesRepositoryFacade(dataSource)),
                new Publisher(new MonitoringCustomJpdUrlRepositoryFacade(dataSource), nodeEventBus),
                pollingIntervalMillis);
    }
}
