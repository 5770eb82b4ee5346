/*
 * Assembles the "pdnUsage" local monitor. A PollingMonitor polls each JPD at a configured interval
 * through PollingRequestExecutor and hands the reports to Publisher, which stores them. The other
 * collaborators are passed to LocalMonitor. Because the executor and publisher share one
 * MonitoringPdnUsageRepository, the capability and tracker checks read from the same store the
 * results are written to.
 */
package org.jalrenor.mc.monitoring.pdn;

import java.time.Clock;

import javax.sql.DataSource;

import lombok.experimental.UtilityClass;

import org.jalrenor.mc.clients.JpdClients;
import org.jalrenor.mc.clients.pdn.PdnUsageReport;
import org.jalrenor.mc.environment.ClusterProperties;
import org.jalrenor.mc.events.node.NodeEventBus;
import org.jalrenor.mc.jdbc.repositories.IdGenerator;
import org.jalrenor.mc.jdbc.repositories.JpdRepositoryFacade;
import org.jalrenor.mc.jdbc.repositories.MonitoringPdnUsageRepository;
import org.jalrenor.mc.monitoring.LocalMonitor;
import org.jalrenor.mc.monitoring.PollingMonitor;
import org.jalrenor.mc.monitoring.distributors.OneOnLocalOnePerRemote;
import org.jalrenor.mc.monitoring.utils.DurationConfigHelper;
import org.jalrenor.primitives.NodeIdSupplier;

@UtilityClass
public class MonitorFactory {

    public static final String MONITOR_NAME = "pdnUsage";

    public static LocalMonitor newLocalMonitor(
        DataSource dataSource,
        IdGenerator idGenerator,
        NodeIdSupplier nodeIdSupplier,
        JpdClients jpdClients,
        NodeEventBus nodeEventBus,
        ClusterProperties clusterProperties
    ) {
        // The node id is read once, when the monitor is built, not on each poll.
        return new LocalMonitor(
            MONITOR_NAME,
            nodeIdSupplier.get(),
            newPollingMonitor(jpdClients, dataSource, clusterProperties, nodeEventBus),
            new JpdRepositoryFacade(dataSource, idGenerator),
            nodeEventBus,
            new OneOnLocalOnePerRemote(false)
        );
    }

    private static PollingMonitor<PdnUsageReport, PdnUsageReport> newPollingMonitor(
        JpdClients jpdClients, DataSource dataSource, ClusterProperties clusterProperties, NodeEventBus nodeEventBus
    ) {
        // Reads the interval under the "monitoring.pdnUsage.polling" key and converts it to
        // milliseconds; a duration of 2 minutes becomes 120000.
        long pollingIntervalMillis = DurationConfigHelper.getDuration(clusterProperties, "monitoring.pdnUsage.polling").toMillis();
        MonitoringPdnUsageRepository repository = new MonitoringPdnUsageRepository(dataSource);
        // The UTC system clock drives the polling schedule, so timing does not depend on the
        // host's time zone.
        return new PollingMonitor<>(
            Clock.systemUTC(),
            new PollingRequestExecutor(jpdClients, repository),
            new Publisher(repository, nodeEventBus),
            pollingIntervalMillis
        );
    }

}
