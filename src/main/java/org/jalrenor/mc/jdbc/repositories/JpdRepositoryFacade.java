/*
 * Serves the monitoring JpdRepository by loading every JPD row through a JDBC repository and
 * converting each row to the model. The package-private all-args constructor accepts a custom
 * runner and repository factory, while the public one uses a new DatabaseJobRunner and the
 * JpdRepository constructor.
 */
package org.jalrenor.mc.jdbc.repositories;

import java.util.HashSet;
import java.util.Set;

import javax.sql.DataSource;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;

import org.jalrenor.mc.clients.InvalidJpdBaseUrlException;
import org.mapstruct.factory.Mappers;

@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class JpdRepositoryFacade implements org.jalrenor.mc.monitoring.repository.JpdRepository {
    private final static JpdMapper jpdMapper = Mappers.getMapper(JpdMapper.class);

    private final DataSource dataSource;
    private final IdGenerator idGenerator;
    private final DatabaseJobRunner databaseJobRunner;
    private final IdGeneratingRepositoryFactory<org.jalrenor.mc.jdbc.repositories.JpdRepository> repositoryFactory;

    public JpdRepositoryFacade(DataSource dataSource, IdGenerator idGenerator) {
        this(dataSource, idGenerator, new DatabaseJobRunner(), org.jalrenor.mc.jdbc.repositories.JpdRepository::new);
    }

    @Override
    public Set<org.jalrenor.mc.monitoring.model.Jpd> findAll() {
        return databaseJobRunner.runJob(dataSource, connection -> {
            JpdRepository repository = repositoryFactory.create(connection, idGenerator);
            Set<org.jalrenor.mc.monitoring.model.Jpd> result = new HashSet<>();
            // A single row with an invalid base URL aborts the whole call with
            // UnrecoverableRepositoryException, and no partial set is returned. Models that are
            // equal by equals collapse into one element of the HashSet.
            for (Jpd jpd : repository.findAll()) {
                try {
                    result.add(jpdMapper.map(jpd));
                } catch (InvalidJpdBaseUrlException e) {
                    throw new UnrecoverableRepositoryException(e);
                }
            }
            return result;
        });
    }
}
