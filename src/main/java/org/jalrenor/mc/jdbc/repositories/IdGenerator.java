package org.jalrenor.mc.jdbc.repositories;

/**
 * Ids come from the database (BIGSERIAL columns); this type is only passed along.
 */
public class IdGenerator {
}
