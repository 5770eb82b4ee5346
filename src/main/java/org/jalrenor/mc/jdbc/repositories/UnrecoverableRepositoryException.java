package org.jalrenor.mc.jdbc.repositories;

/**
 * A database failure that retrying the same job cannot fix.
 */
public class UnrecoverableRepositoryException extends RuntimeException {
    public UnrecoverableRepositoryException(String message) {
        super(message);
    }

    public UnrecoverableRepositoryException(Throwable cause) {
        super(cause);
    }

    public UnrecoverableRepositoryException(String message, Throwable cause) {
        super(message, cause);
    }
}
