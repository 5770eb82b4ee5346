/*
 * Creates a DataSource for the local PostgreSQL test database, runs schema.sql from the classpath
 * on it, then empties every table in the public schema whose name starts with mc_, so each caller
 * begins with empty tables and identity counters reset to their start.
 */
package org.jalrenor.mc;

import javax.sql.DataSource;

import org.postgresql.ds.PGSimpleDataSource;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;

/**
 * The PostgreSQL database that .ci/run starts, with the program's schema applied and every table emptied.
 */
public final class TestDatabase {

    private TestDatabase() {
    }

    public static DataSource cleanDataSource() {
        PGSimpleDataSource dataSource = new PGSimpleDataSource();
        dataSource.setURL("jdbc:postgresql://localhost:5432/mc_test");
        dataSource.setUser("mc");
        dataSource.setPassword("mc");
        // The schema is applied on every call and before the table query below, so the mc_ tables
        // exist by the time they are listed.
        new ResourceDatabasePopulator(new ClassPathResource("schema.sql")).execute(dataSource);
        JdbcTemplate jdbc = new JdbcTemplate(dataSource);
        // In PostgreSQL LIKE the backslash escapes the underscore, so only names with a literal
        // mc_ prefix match; CASCADE below also empties tables that reference them.
        String tables = String.join(", ", jdbc.queryForList(
                "SELECT tablename FROM pg_tables WHERE schemaname = 'public' AND tablename LIKE 'mc\\_%'", String.class));
        jdbc.execute("TRUNCATE " + tables + " RESTART IDENTITY CASCADE");
        return dataSource;
    }
}
