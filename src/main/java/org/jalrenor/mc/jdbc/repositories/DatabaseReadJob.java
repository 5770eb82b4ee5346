package org.jalrenor.mc.jdbc.repositories;

import java.sql.Connection;

/**
 * Reads from the database on an auto-commit connection; see {@link DatabaseJobRunner#runJob}.
 */
@FunctionalInterface
public interface DatabaseReadJob<T> {
    T run(Connection connection) throws Exception;
}
