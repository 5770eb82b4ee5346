/*
 * Builds the replication monitor, a LocalMonitor named "replications" that wraps a PollingMonitor.
 * In the PollingMonitor, a PollingRequestExecutor asks each Jpd's client for replication details,
 * and a Publisher converts those details and stores them. Both sides get their own
 * MonitoringReplicationRepositoryFacade over the same DataSource. Two cluster-property durations,
 * converted to milliseconds, set the polling interval and the job look-back window.
 */
package org.jalrenor.mc.monitoring.replication;

import static org.jalrenor.mc.monitoring.utils.DurationConfigHelper.getDuration;

import java.time.Clock;
import java.util.List;

import javax.sql.DataSource;

import lombok.experimental.UtilityClass;

import org.jalrenor.mc.clients.JpdClientProvider;
import org.jalrenor.mc.clients.JpdClients;
import org.jalrenor.mc.clients.replication.ReplicationResponseDetails;
import org.jalrenor.mc.environment.ClusterProperties;
import org.jalrenor.mc.events.node.NodeEventBus;
import org.jalrenor.mc.jdbc.repositories.IdGenerator;
import org.jalrenor.mc.jdbc.repositories.JpdRepositoryFacade;
import org.jalrenor.mc.jdbc.repositories.MonitoringReplicationRepositoryFacade;
import org.jalrenor.mc.monitoring.LocalMonitor;
import org.jalrenor.mc.monitoring.PollingMonitor;
import org.jalrenor.mc.monitoring.distributors.OneOnLocalOnePerRemote;
import org.jalrenor.mc.monitoring.model.MonitoringReplication;
import org.jalrenor.primitives.NodeIdSupplier;

@UtilityClass
public class MonitorFactory {
    /**
     * Name given to the LocalMonitor built below.
     */
    public static final String REPLICATION_MONITOR_NAME = "replications";

    public static LocalMonitor newLocalMonitor(DataSource dataSource, IdGenerator idGenerator,
                                               NodeIdSupplier nodeIdSupplier, JpdClients jpdClients,
                                               NodeEventBus nodeEventBus, ClusterProperties clusterProperties) {

        // The node id is read from the supplier once, here, and the monitor keeps that value from
        // then on.
        return new LocalMonitor(REPLICATION_MONITOR_NAME, nodeIdSupplier.get(),
                newPollingMonitor(jpdClients, dataSource, clusterProperties, nodeEventBus),
                new JpdRepositoryFacade(dataSource, idGenerator),
                nodeEventBus, new OneOnLocalOnePerRemote(true)
        );
    }

    /**
     * Receives the JpdClients from newLocalMonitor as a JpdClientProvider, which the executor uses
     * to look up one client per Jpd base URL.
     */
    private static PollingMonitor<ReplicationResponseDetails, List<MonitoringReplication>> newPollingMonitor(JpdClientProvider jpdClientProvider,
                                                                                                             DataSource dataSource,
                                                                                                             ClusterProperties clusterProperties,
                                                                                                             NodeEventBus nodeEventBus) {
        // Read as a duration and turned into milliseconds; it is handed to the PollingMonitor as
        // its interval.
        long pollingIntervalMillis = getDuration(clusterProperties, "monitoring.replication.polling").toMillis();
        // Also in milliseconds; the executor passes it unchanged with every replication-details
        // request.
        long pollingJobsSinceMillis = getDuration(clusterProperties, "monitoring.replication.pollingJobsSince").toMillis();
        // The executor and the publisher each get a separate facade instance, both backed by the
        // same DataSource.
        return new PollingMonitor<>(Clock.systemUTC(),
                new PollingRequestExecutor(jpdClientProvider, new MonitoringReplicationRepositoryFacade(dataSource), pollingJobsSinceMillis),
                new Publisher(new MonitoringReplicationRepositoryFacade(dataSource), nodeEventBus),
                pollingIntervalMillis);
    }
}
