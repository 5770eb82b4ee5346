/*
 * Wires the storage-info monitor: a LocalMonitor named "storageInfo" wraps a PollingMonitor whose
 * executor asks a Jpd's client for storage info and whose Publisher saves each result through
 * MonitoringStorageInfoRepository and the node event bus. The polling interval is read from
 * cluster properties under "monitoring.storageInfo.polling" and converted to milliseconds. Every
 * repository here is built over the same DataSource passed to newLocalMonitor.
 */
package org.jalrenor.mc.monitoring.storage;

import java.time.Clock;

import javax.sql.DataSource;

import lombok.experimental.UtilityClass;

import org.jalrenor.mc.clients.JpdClientProvider;
import org.jalrenor.mc.clients.JpdClients;
import org.jalrenor.mc.clients.storage.StorageInfo;
import org.jalrenor.mc.environment.ClusterProperties;
import org.jalrenor.mc.events.node.NodeEventBus;
import org.jalrenor.mc.jdbc.repositories.IdGenerator;
import org.jalrenor.mc.jdbc.repositories.JpdRepositoryFacade;
import org.jalrenor.mc.jdbc.repositories.JpdServicesRepositoryFacade;
import org.jalrenor.mc.jdbc.repositories.MonitoringStorageInfoRepository;
import org.jalrenor.mc.monitoring.LocalMonitor;
import org.jalrenor.mc.monitoring.PollingMonitor;
import org.jalrenor.mc.monitoring.distributors.OneOnLocalOnePerRemote;
import org.jalrenor.mc.monitoring.utils.DurationConfigHelper;
import org.jalrenor.primitives.NodeIdSupplier;

@UtilityClass
public class MonitorFactory {

    /**
     * Public so other code can refer to this monitor by the same name that is handed to its
     * LocalMonitor.
     */
    public static final String STORAGE_INFO_MONITOR_NAME = "storageInfo";

    /**
     * Each call builds a new, independent monitor with its own executor, publisher and repository
     * facades.
     */
    public static LocalMonitor newLocalMonitor(final DataSource dataSource,
                                               final IdGenerator idGenerator,
                                               final NodeIdSupplier nodeIdSupplier,
                                               final JpdClients jpdClients,
                                               final NodeEventBus nodeEventBus,
                                               final ClusterProperties clusterProperties) {
        // nodeIdSupplier is read once here, so the monitor keeps the node id current at creation
        // time; the OneOnLocalOnePerRemote distributor is created with true.
        return new LocalMonitor(
            STORAGE_INFO_MONITOR_NAME,
            nodeIdSupplier.get(),
            newPollingMonitor(
                jpdClients,
                dataSource,
                clusterProperties,
                nodeEventBus
            ),
            new JpdRepositoryFacade(dataSource, idGenerator),
            nodeEventBus,
            new OneOnLocalOnePerRemote(true)
        );
    }

    /**
     * The interval is computed once at construction and passed as a fixed long, so changing the
     * property later does not alter a monitor already built; for example a 30 second setting
     * becomes 30000. The Clock is system UTC time.
     */
    private static PollingMonitor<StorageInfo, StorageInfo> newPollingMonitor(final JpdClientProvider jpdClientProvider,
                                                                              final DataSource dataSource,
                                                                              final ClusterProperties clusterProperties,
                                                                              final NodeEventBus nodeEventBus) {
        // @formatter:off
        long pollingIntervalMillis = DurationConfigHelper
            .getDuration(clusterProperties, "monitoring.storageInfo.polling")
            .toMillis();
        // @formatter:on
        return new PollingMonitor<>(
            Clock.systemUTC(),
            new PollingRequestExecutor(jpdClientProvider, new JpdServicesRepositoryFacade(dataSource)),
            new Publisher(new MonitoringStorageInfoRepository(dataSource), nodeEventBus),
            pollingIntervalMillis
        );
    }
}
