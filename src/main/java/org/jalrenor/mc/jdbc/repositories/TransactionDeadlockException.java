package org.jalrenor.mc.jdbc.repositories;

/**
 * The database aborted the transaction: deadlock or serialization failure (SQLState 40P01, 40001).
 */
public class TransactionDeadlockException extends Exception {
    public TransactionDeadlockException(String message, Throwable cause) {
        super(message, cause);
    }
}
