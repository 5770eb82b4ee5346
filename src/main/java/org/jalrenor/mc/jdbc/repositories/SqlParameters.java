/*
 * Collects statement parameters in placeholder order, either all at once through of or by chaining
 * add and addAll. bind writes them to a PreparedStatement after toJdbc converts JpdId, EntityId,
 * enum and Instant values into plain JDBC values.
 */
package org.jalrenor.mc.jdbc.repositories;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.jalrenor.primitives.JpdId;

/**
 * The values bound, in order, to the '?' placeholders of a statement.
 */
public class SqlParameters {
    private final List<Object> values = new ArrayList<>();

    public SqlParameters() {
    }

    public static SqlParameters of(Object... values) {
        SqlParameters parameters = new SqlParameters();
        parameters.values.addAll(Arrays.asList(values));
        return parameters;
    }

    public static SqlParameters emptySqlParameters() {
        return new SqlParameters();
    }

    public SqlParameters add(Object value) {
        values.add(value);
        return this;
    }

    public SqlParameters addAll(Collection<?> values) {
        this.values.addAll(values);
        return this;
    }

    void bind(PreparedStatement statement) throws SQLException {
        // Placeholders are 1-based, so list entry i goes to index i + 1. For example,
        // of(JpdId.of(7), ServiceType.XRAY, null) binds 7, "XRAY" and NULL at positions 1, 2 and
        // 3.
        for (int i = 0; i < values.size(); i++) {
            Object value = toJdbc(values.get(i));
            if (value == null) {
                // A null value is bound through setNull with Types.NULL, not through setObject.
                statement.setNull(i + 1, Types.NULL);
            } else {
                statement.setObject(i + 1, value);
            }
        }
    }

    private static Object toJdbc(Object value) {
        if (value instanceof JpdId jpdId) {
            return jpdId.getKey();
        }
        if (value instanceof EntityId entityId) {
            return entityId.getValue();
        }
        if (value instanceof Enum<?> constant) {
            return constant.name();
        }
        if (value instanceof Instant instant) {
            return Timestamp.from(instant);
        }
        return value;
    }

    @Override
    public String toString() {
        // Byte arrays print only their length, such as byte[16], so their contents stay out of the
        // text.
        return values.stream().map(v -> v instanceof byte[] bytes ? "byte[" + bytes.length + "]" : String.valueOf(v)).toList().toString();
    }
}
