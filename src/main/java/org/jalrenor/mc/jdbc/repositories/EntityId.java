package org.jalrenor.mc.jdbc.repositories;

import lombok.NonNull;
import lombok.Value;

/**
 * The database id of a stored row.
 */
@Value(staticConstructor = "of")
public class EntityId {
    /**
     * Boxed but required: of(null) throws NullPointerException.
     */
    @NonNull
    Long value;
}
