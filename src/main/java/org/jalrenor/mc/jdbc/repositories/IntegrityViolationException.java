package org.jalrenor.mc.jdbc.repositories;

/**
 * A write violated a foreign key, not-null or check constraint (SQLState 23503, 23502, 23514).
 */
public class IntegrityViolationException extends Exception {
    public IntegrityViolationException(String message, Throwable cause) {
        super(message, cause);
    }
}
