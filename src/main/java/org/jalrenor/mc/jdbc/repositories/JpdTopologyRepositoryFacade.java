/*
 * Stores the topology a JPD reports and finds incoming service ids that other JPDs already hold.
 * replace builds the Service and ServiceNode rows in memory first. Then, in one write job, it
 * deletes the JPD's services and inserts the new rows, handling failures with IGNORE_SAFELY.
 * existingServices reads all JPD service nodes and groups the conflicting ids by the other JPD's
 * name. Each repository is created from its factory on the connection of the running job.
 */
package org.jalrenor.mc.jdbc.repositories;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.jalrenor.mc.monitoring.model.JpdTopology;
import org.jalrenor.mc.monitoring.repository.JpdTopologyRepository;
import org.jalrenor.primitives.ServiceId;
import org.mapstruct.factory.Mappers;

@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Slf4j
public class JpdTopologyRepositoryFacade implements JpdTopologyRepository {
    private static final JpdServiceNodeMapper JPD_SERVICE_NODE_MAPPER =
            Mappers.getMapper(JpdServiceNodeMapper.class);

    private final DataSource dataSource;
    private final DatabaseJobRunner databaseJobRunner;
    private final RepositoryFactory<ServiceRepository> serviceRepositoryFactory;
    private final RepositoryFactory<ServiceNodeRepository> serviceNodeRepositoryFactory;
    private final RepositoryFactory<JpdServiceNodeRepository> jpdServiceNodeRepositoryRepositoryFactory;

    public JpdTopologyRepositoryFacade(DataSource dataSource) {
        this(dataSource, new DatabaseJobRunner(),
                ServiceRepository::new, ServiceNodeRepository::new, JpdServiceNodeRepository::new);
    }

    @Override
    public void replace(JpdTopology jpdTopology) {
        // Sets collapse rows that are equal by their equals methods. For example, two nodes of one
        // service with the same version and revision yield a single Service row.
        Set<Service> servicesToCreate = new HashSet<>();
        Set<ServiceNode> serviceNodesToCreate = new HashSet<>();

        // Mapping happens before the job starts, so the connection is held only for the writes.
        jpdTopology.getServiceNodes().forEach(jpdServiceNode -> {
            serviceNodesToCreate.add(
                    JPD_SERVICE_NODE_MAPPER.map(jpdServiceNode));

            servicesToCreate.add(
                    Service.builder()
                            .jpdIdRef(jpdTopology.getJpd().getJpdId().getKey())
                            .serviceId(jpdServiceNode.getServiceId().getFormattedString())
                            .type(ServiceTypeMapper.INSTANCE.map(jpdServiceNode.getServiceId().getServiceType()))
                            .version(jpdServiceNode.getVersion())
                            .revision(jpdServiceNode.getRevision())
                            .build());
        });

        databaseJobRunner.runJobInTransaction(
                dataSource,
                DatabaseWriteJob.builder()
                        .name(String.format("Replace topology of %s", jpdTopology.getJpd().getJpdId()))
                        .main(connection -> {
                            ServiceRepository serviceRepository = serviceRepositoryFactory.create(connection);
                            ServiceNodeRepository serviceNodeRepository = serviceNodeRepositoryFactory.create(connection);

                            // Only the service table is cleared explicitly before the inserts.
                            serviceRepository.deleteByJpdId(jpdTopology.getJpd().getJpdId().getKey());

                            // Services are written before nodes, whose serviceIdRef points at a
                            // service.
                            for (Service service : servicesToCreate) {
                                serviceRepository.create(service);
                            }

                            for (ServiceNode serviceNode : serviceNodesToCreate) {
                                serviceNodeRepository.create(serviceNode);
                            }
                        })
                        .failureHandler(DatabaseWriteJob.FailureHandler.IGNORE_SAFELY)
                        .build()
        );
    }

    @Override
    public Map<String, Set<ServiceId>> existingServices(JpdTopology topology) {
        // This is a read-only job via runJob, with no transaction wrapper or failure handler.
        return databaseJobRunner.runJob(dataSource, connection -> {
            JpdServiceNodeRepository serviceNodeRepository = jpdServiceNodeRepositoryRepositoryFactory
                    .create(connection);
            Set<ServiceId> incomingServiceIds = topology.getServiceNodes().stream()
                    .map(org.jalrenor.mc.monitoring.model.JpdServiceNode::getServiceId)
                    .collect(Collectors.toSet());
            // Every JPD service node in the table is loaded, and filtering happens in memory.
            List<JpdServiceNode> existingServiceNodes = serviceNodeRepository.findAll();
            // Incoming service ids already registered under other JPDs, grouped by the owning JPD
            Map<Jpd, List<JpdServiceNode>> duplicates = existingServiceNodes
                    .stream()
                    .filter(existing -> !topology.getJpd().getJpdId().getKey().equals(existing.getJpd().getJpdId()))
                    .filter(existing -> incomingServiceIds.contains(
                            ServiceId.of(existing.getService().getServiceId())))
                    .collect(Collectors.groupingBy(JpdServiceNode::getJpd));
            // The keys are JPD names, and the values are the sets of conflicting ids. For example,
            // if this JPD reports s1 and s2 and JPD "B" holds s2 and s3, the result is {"B":
            // {s2}}. Collectors.toMap throws IllegalStateException if two different JPDs share a
            // name. No conflicts gives an empty map.
            return duplicates.entrySet().stream()
                    .collect(Collectors.toMap(
                            entry -> entry.getKey().getName(),
                            entry -> entry.getValue().stream()
                                    .map(serviceNode -> ServiceId.of(serviceNode.getService().getServiceId()))
                                    .collect(Collectors.toSet())));
        });
    }
}
