/*
 * Looks up the saas flag of one mc_jpd row through a DatabaseJobRunner job on the held DataSource.
 */
package org.jalrenor.mc.saas;

import javax.sql.DataSource;

import lombok.RequiredArgsConstructor;

import org.intellij.lang.annotations.Language;
import org.jalrenor.mc.jdbc.repositories.DatabaseJobRunner;
import org.jalrenor.mc.jdbc.repositories.JdbcOperations;
import org.jalrenor.mc.jdbc.repositories.SqlParameters;
import org.jalrenor.primitives.JpdId;

/**
 * Tells whether a registered JPD is a SaaS one.
 */
@RequiredArgsConstructor
public class JpdSaasRepository {

    @Language("SQL")
    private static final String SELECT_SAAS = "SELECT saas FROM mc_jpd WHERE jpd_id = ?";

    private final DataSource dataSource;
    private final DatabaseJobRunner databaseJobRunner = new DatabaseJobRunner();

    public boolean isSaas(JpdId jpdId) {
        // The flag column is read with getInt, so a NULL value comes back as 0.
        Integer saas = databaseJobRunner.runJob(dataSource, connection -> new JdbcOperations(connection)
                .queryForObject(SELECT_SAAS, SqlParameters.of(jpdId.getKey()), (rs, rowNum, startColumn) -> rs.getInt(startColumn)));
        // Only exactly 1 counts as SaaS, and calling equals on the boxed 1 also answers false when
        // saas is null.
        return Integer.valueOf(1).equals(saas);
    }
}
