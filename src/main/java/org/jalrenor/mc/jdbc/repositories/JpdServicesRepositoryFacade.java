/*
 * Answers whether a JPD has at least one service of a given type by running a read job on a pooled
 * connection. The package-private all-args constructor lets the job runner and repository factory
 * be swapped in. The public constructor wires the defaults.
 */
package org.jalrenor.mc.jdbc.repositories;

import javax.sql.DataSource;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;

import org.jalrenor.mc.monitoring.repository.JpdServicesRepository;
import org.jalrenor.primitives.JpdId;

@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class JpdServicesRepositoryFacade implements JpdServicesRepository {

    private final DataSource dataSource;
    private final DatabaseJobRunner databaseJobRunner;
    private final RepositoryFactory<JpdServiceNodeRepository> repositoryFactory;

    public JpdServicesRepositoryFacade(DataSource dataSource) {
        this(dataSource, new DatabaseJobRunner(), JpdServiceNodeRepository::new);
    }

    @Override
    public boolean hasServices(JpdId jpdId, org.jalrenor.primitives.ServiceType serviceType) {
        return databaseJobRunner.runJob(dataSource, connection -> {
            // The repository is bound to the connection the runner hands in, so it is created
            // inside the job and must not be kept after it.
            JpdServiceNodeRepository repository = repositoryFactory.create(connection);

            // The domain service type is translated to the persistence enum before querying.
            ServiceType type = ServiceTypeMapper.INSTANCE.map(serviceType);

            // One matching row or many both give true. jpdId must be non-null because getKey is
            // called on it directly.
            return !repository.findByJpdIdAndServiceType(jpdId.getKey(), type).isEmpty();
        });
    }
}
