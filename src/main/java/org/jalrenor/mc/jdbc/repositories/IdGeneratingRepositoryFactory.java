/*
 * Builds a repository bound to one connection and an IdGenerator, matching the JpdRepository
 * constructor.
 */
package org.jalrenor.mc.jdbc.repositories;

import java.sql.Connection;

@FunctionalInterface
public interface IdGeneratingRepositoryFactory<R> {
    R create(Connection connection, IdGenerator idGenerator);
}
