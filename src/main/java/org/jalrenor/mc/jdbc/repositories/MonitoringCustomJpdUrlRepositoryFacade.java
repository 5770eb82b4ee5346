/*
 * Replaces the custom base URL stored for a JPD. Inside one write job it deletes the JPD's
 * existing rows and inserts a new one. Deadlocks are passed on through the RETHROW_DEADLOCK
 * handler.
 */
package org.jalrenor.mc.jdbc.repositories;

import java.net.URL;

import javax.sql.DataSource;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.jalrenor.primitives.JpdId;

@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Slf4j
public class MonitoringCustomJpdUrlRepositoryFacade implements org.jalrenor.mc.monitoring.customjpdurl.Repository {

    private final DataSource dataSource;
    private final DatabaseJobRunner databaseJobRunner;
    private final RepositoryFactory<CustomJpdUrlRepository> customJpdUrlRepositoryFactory;

    public MonitoringCustomJpdUrlRepositoryFacade(DataSource dataSource) {
        this(dataSource, new DatabaseJobRunner(), CustomJpdUrlRepository::new);
    }

    @Override
    public void replace(JpdId jpdId, URL customBaseUrl) {
        databaseJobRunner.runJobInTransaction(
            dataSource,
            DatabaseWriteJob.builder()
                .name(String.format("Replace custom jpd URL of %s", jpdId))
                .main(connection -> {
                    CustomJpdUrlRepository customJpdUrlRepository = customJpdUrlRepositoryFactory.create(connection);
                    // Deleting first leaves the JPD with only the row written next.
                    customJpdUrlRepository.deleteByJpdId(jpdId.getKey());
                    // A null customBaseUrl still writes a row for the JPD, with a null url value.
                    customJpdUrlRepository.create(CustomJpdUrl.builder()
                        .jpdId(jpdId.getKey())
                        .url(customBaseUrl == null ? null : customBaseUrl.toString())
                        .build());
                })
                .failureHandler(DatabaseWriteJob.FailureHandler.RETHROW_DEADLOCK)
                .build());
    }
}
