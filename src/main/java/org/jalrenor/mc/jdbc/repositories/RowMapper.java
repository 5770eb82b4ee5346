package org.jalrenor.mc.jdbc.repositories;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Maps the current row of a result set, reading its columns from {@code startColumn} (1-based) on.
 */
@FunctionalInterface
public interface RowMapper<T> {
    T mapRow(ResultSet rs, int rowNum, int startColumn) throws SQLException;
}
