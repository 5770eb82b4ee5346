/*
 * Builds the entitlement LocalMonitor, which polls each Jpd for its set of entitlement strings and
 * saves them. One MonitoringEntitlementsRepository, seen only through this package's Repository
 * interface, backs both the executor's capability check and the publisher's writes. The
 * LocalMonitor also gets the node id, a Jpd repository facade over the master DataSource, the
 * event bus and a distributor built with false, the same flag the edge status factory uses.
 */
package org.jalrenor.mc.monitoring.entitlement;

import java.time.Clock;
import java.util.Set;

import javax.sql.DataSource;

import lombok.experimental.UtilityClass;

import org.jalrenor.mc.clients.JpdClientProvider;
import org.jalrenor.mc.clients.JpdClients;
import org.jalrenor.mc.environment.ClusterProperties;
import org.jalrenor.mc.events.node.NodeEventBus;
import org.jalrenor.mc.jdbc.repositories.IdGenerator;
import org.jalrenor.mc.jdbc.repositories.JpdRepositoryFacade;
import org.jalrenor.mc.jdbc.repositories.MonitoringEntitlementsRepository;
import org.jalrenor.mc.monitoring.LocalMonitor;
import org.jalrenor.mc.monitoring.PollingMonitor;
import org.jalrenor.mc.monitoring.distributors.OneOnLocalOnePerRemote;
import org.jalrenor.mc.monitoring.utils.DurationConfigHelper;
import org.jalrenor.primitives.NodeIdSupplier;

@UtilityClass
public class MonitorFactory {
    public static final String ENTITLEMENT_MONITOR_NAME = "entitlement";

    public LocalMonitor newLocalMonitor(DataSource master,
                                        IdGenerator idGenerator,
                                        NodeIdSupplier nodeIdSupplier,
                                        JpdClients jpdClients,
                                        NodeEventBus nodeEventBus,
                                        ClusterProperties clusterProperties) {
        // A new JpdRepositoryFacade is created on each call, separate from the repository the
        // polling parts use.
        return new LocalMonitor(
                ENTITLEMENT_MONITOR_NAME,
                nodeIdSupplier.get(),
                newPollingMonitor(jpdClients, master, clusterProperties, nodeEventBus),
                new JpdRepositoryFacade(master, idGenerator),
                nodeEventBus,
                new OneOnLocalOnePerRemote(false)
        );
    }

    private PollingMonitor<Set<String>, Set<String>> newPollingMonitor(JpdClientProvider jpdClientProvider,
                                                                       DataSource dataSource,
                                                                       ClusterProperties clusterProperties,
                                                                       NodeEventBus nodeEventBus) {
        // The value is read from the key monitoring.entitlement.polling; for example, a configured
        // duration of 2 minutes becomes 120000 milliseconds.
        long pollingIntervalMillis = DurationConfigHelper.getDuration(clusterProperties, "monitoring.entitlement.polling").toMillis();
        // Declared as Repository, so the executor and publisher depend only on the two operations
        // that interface offers.
        Repository repository = new MonitoringEntitlementsRepository(dataSource);
        return new PollingMonitor<>(Clock.systemUTC(),
                new PollingRequestExecutor(jpdClientProvider, repository),
                new Publisher(repository, nodeEventBus),
                pollingIntervalMillis);
    }
}
