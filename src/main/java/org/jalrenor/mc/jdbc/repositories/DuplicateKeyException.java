package org.jalrenor.mc.jdbc.repositories;

/**
 * A write violated a unique or primary key (SQLState 23505).
 */
public class DuplicateKeyException extends Exception {
    public DuplicateKeyException(String message, Throwable cause) {
        super(message, cause);
    }
}
