/*
 * Builds the license LocalMonitor, which polls Jpds that have ARTIFACTORY services for their
 * license lists. The executor checks services through a JpdServicesRepositoryFacade. The publisher
 * writes managed license hashes, license rows and license issues through three further facades,
 * all over the same DataSource. Unlike the edge status and entitlement factories, this one creates
 * a single JpdRepositoryFacade and hands it to both the LocalMonitor and the publisher, which uses
 * it to list every Jpd after an import. The distributor here is built with true, where the other
 * two factories pass false.
 */
package org.jalrenor.mc.monitoring.licenses;

import java.time.Clock;
import java.util.List;

import javax.sql.DataSource;

import lombok.experimental.UtilityClass;

import org.jalrenor.mc.clients.JpdClientProvider;
import org.jalrenor.mc.clients.JpdClients;
import org.jalrenor.mc.clients.license.License;
import org.jalrenor.mc.environment.ClusterProperties;
import org.jalrenor.mc.events.node.NodeEventBus;
import org.jalrenor.mc.jdbc.repositories.IdGenerator;
import org.jalrenor.mc.jdbc.repositories.JpdLicenseIssuesRepositoryFacade;
import org.jalrenor.mc.jdbc.repositories.JpdLicensesRepositoryFacade;
import org.jalrenor.mc.jdbc.repositories.JpdManagedLicensesRepositoryFacade;
import org.jalrenor.mc.jdbc.repositories.JpdRepositoryFacade;
import org.jalrenor.mc.jdbc.repositories.JpdServicesRepositoryFacade;
import org.jalrenor.mc.monitoring.LocalMonitor;
import org.jalrenor.mc.monitoring.PollingMonitor;
import org.jalrenor.mc.monitoring.distributors.OneOnLocalOnePerRemote;
import org.jalrenor.mc.monitoring.repository.JpdRepository;
import org.jalrenor.mc.monitoring.utils.DurationConfigHelper;
import org.jalrenor.primitives.NodeIdSupplier;

@UtilityClass
public class MonitorFactory {
    /**
     * The license Publisher also uses this constant as the monitor name in the LocalPollingTrigger
     * events it submits, so renaming it changes both places together.
     */
    public static final String LICENSE_MONITOR_NAME = "license";

    public LocalMonitor newLocalMonitor(
            DataSource master,
            IdGenerator idGenerator,
            NodeIdSupplier nodeIdSupplier,
            JpdClients jpdClients,
            NodeEventBus nodeEventBus,
            ClusterProperties clusterProperties
    ) {
        // A shared instance: the LocalMonitor and the publisher read Jpds through the same facade
        // object.
        var jpdRepository = new JpdRepositoryFacade(master, idGenerator);
        return new LocalMonitor(
                LICENSE_MONITOR_NAME,
                nodeIdSupplier.get(),
                newPollingMonitor(
                        jpdClients,
                        master,
                        clusterProperties,
                        nodeEventBus,
                        jpdRepository
                ),
                jpdRepository,
                nodeEventBus,
                new OneOnLocalOnePerRemote(true)
        );
    }

    private PollingMonitor<List<License>, List<License>> newPollingMonitor(JpdClientProvider jpdClientProvider,
                                                                           DataSource dataSource,
                                                                           ClusterProperties clusterProperties,
                                                                           NodeEventBus nodeEventBus,
                                                                           JpdRepository jpdRepository) {
        // For example, a configured duration of 10 minutes at monitoring.license.polling becomes
        // 600000 milliseconds.
        long pollingIntervalMillis = DurationConfigHelper.getDuration(clusterProperties, "monitoring.license.polling").toMillis();
        return new PollingMonitor<>(Clock.systemUTC(),
                new PollingRequestExecutor(jpdClientProvider, new JpdServicesRepositoryFacade(dataSource)),
                new Publisher(new JpdManagedLicensesRepositoryFacade(dataSource),
                        new JpdLicensesRepositoryFacade(dataSource),
                        new JpdLicenseIssuesRepositoryFacade(dataSource),
                        nodeEventBus, jpdRepository),
                pollingIntervalMillis);
    }
}
