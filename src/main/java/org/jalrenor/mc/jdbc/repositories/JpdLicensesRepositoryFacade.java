/*
 * Replaces the stored license rows of a JPD with rows built from a list of licenses. It deletes
 * the old rows and creates one entity per license within a single transactional write job.
 */
package org.jalrenor.mc.jdbc.repositories;

import java.util.List;

import javax.sql.DataSource;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.jalrenor.mc.clients.license.License;
import org.jalrenor.mc.monitoring.repository.JpdLicensesRepository;
import org.mapstruct.factory.Mappers;

@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Slf4j
public class JpdLicensesRepositoryFacade implements JpdLicensesRepository {
    /**
     * A shared static mapper that builds each entity from a License together with the JPD key.
     */
    private static final MonitoringJpdLicenseMapper JPD_LICENSE_MAPPER = Mappers.getMapper(MonitoringJpdLicenseMapper.class);

    private final DataSource dataSource;
    private final DatabaseJobRunner databaseJobRunner;

    public JpdLicensesRepositoryFacade(DataSource dataSource) {
        this(dataSource, new DatabaseJobRunner());
    }

    @Override
    public void replaceLicenses(org.jalrenor.mc.monitoring.model.Jpd jpd, List<License> licenses) {
        databaseJobRunner.runJobInTransaction(dataSource, DatabaseWriteJob.builder()
                .name(String.format("Replace licenses of %s", jpd.getJpdId()))
                .main(connection -> {
                    Long jpdId = jpd.getJpdId().getKey();
                    JpdLicenseRepository repository = new JpdLicenseRepository(connection);
                    // Because deletion comes before creation, an empty licenses list leaves the
                    // JPD with no license rows, and new rows are never merged with earlier ones.
                    repository.deleteByJpdId(jpdId);

                    for (License license : licenses) {
                        JpdLicense entity = JPD_LICENSE_MAPPER.map(license, jpdId);
                        repository.create(entity);
                    }
                })
                .failureHandler(DatabaseWriteJob.FailureHandler.IGNORE_SAFELY)
                .build());
    }
}
