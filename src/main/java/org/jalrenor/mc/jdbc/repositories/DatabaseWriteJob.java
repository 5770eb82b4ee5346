package org.jalrenor.mc.jdbc.repositories;

import java.sql.Connection;

import lombok.Builder;
import lombok.NonNull;
import lombok.Value;
import lombok.extern.slf4j.Slf4j;

/**
 * A named unit of writes run in one transaction by {@link DatabaseJobRunner#runJobInTransaction}; its
 * {@link FailureHandler} decides what a failed transaction means to the caller.
 */
@Value
@Builder
@Slf4j
public class DatabaseWriteJob {
    @NonNull
    String name;
    @NonNull
    Main main;
    @NonNull
    FailureHandler failureHandler;

    @FunctionalInterface
    public interface Main {
        void run(Connection connection) throws Exception;
    }

    public enum FailureHandler {
        /**
         * A duplicate key, integrity violation or deadlock is logged and swallowed.
         */
        IGNORE_SAFELY,
        /**
         * A duplicate key or integrity violation is logged and swallowed; a deadlock is rethrown, unchecked, so the
         * poll fails and is retried.
         */
        RETHROW_DEADLOCK;

        /**
         * Called with the failure of a rolled back job; any failure not swallowed propagates as an
         * {@link UnrecoverableRepositoryException}.
         */
        void handle(String jobName, Exception failure) {
            if (failure instanceof DuplicateKeyException || failure instanceof IntegrityViolationException
                    || (failure instanceof TransactionDeadlockException && this == IGNORE_SAFELY)) {
                log.warn("Job '{}' rolled back and ignored: {}", jobName, failure.toString());
                return;
            }
            throw new UnrecoverableRepositoryException(String.format("Job '%s' failed", jobName), failure);
        }
    }
}
