/*
 * Builds a repository on a connection, as constructors such as ServiceRepository::new do.
 */
package org.jalrenor.mc.jdbc.repositories;

import java.sql.Connection;

@FunctionalInterface
public interface RepositoryFactory<R> {
    R create(Connection connection);
}
