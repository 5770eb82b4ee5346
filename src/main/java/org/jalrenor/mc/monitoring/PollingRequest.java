package org.jalrenor.mc.monitoring;

import java.time.Clock;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import lombok.Getter;
import lombok.ToString;

import org.jalrenor.mc.clients.rest.RestException;
import org.jalrenor.mc.monitoring.model.Jpd;

/**
 * Holder of a result (completion instant, status and whatever was deducted from the REST response).
 *
 * @param <T> Type of objects retrieved (or mapped by the request executor)
 */
@ToString
public class PollingRequest<T> {

    /**
     * Placeholder shown in the debug status for values that are not set.
     */
    public static final String UNDEFINED = "<undefined>";

    /**
     * JPD the request is sent to.
     */
    @Getter
    private final Jpd jpd;

    /**
     * Needs a clock to tell the time when the request is completed.
     */
    private final Clock clock;

    /**
     * A completion time or null.<br><br>
     * <p>
     * {@link #completionTime} is non-null if and only if the request is complete (successful, failed or aborted).
     */
    private Instant completionTime;

    /**
     * A successful result or a failure description or null.<br><br>
     * <p>
     * {@link #object} is set only if the request is successful.<br>
     * {@link #error} object is set only if the request is failed.<br><br>
     * <p>
     * Both of these POJO holders are never non-null at the same time.
     */
    @Getter
    private T object;
    @Getter
    private RestException error;

    @Getter
    private Status status;

    public enum Status {
        SUCCESSFUL,
        FAILED,
        ABORTED,
        IN_PROGRESS
    }

    /**
     * Starts IN_PROGRESS with no time, object or error set.
     */
    public PollingRequest(Clock clock, Jpd jpd) {
        this.clock = clock;
        this.jpd = jpd;

        completionTime = null;
        object = null;
        error = null;
        status = Status.IN_PROGRESS;
    }

    /**
     * @return Get completion time.
     */
    public synchronized Instant getCompletionTime() {
        // Callers must check isComplete first.
        if (completionTime == null) {
            throw new IllegalStateException("Polling request is not complete");
        }

        return completionTime;
    }

    /**
     * @return True IFF this request is done (either successfully or with an error) or aborted.
     */
    public synchronized boolean isComplete() {
        // Aborted requests count as complete, so the monitor clears them like finished ones.
        return (status != Status.IN_PROGRESS);
    }

    /**
     * Invoked when the request executor completes the polling, being sure that there was no error.
     *
     * @param object Original object fetched by the polling request executor.
     */
    synchronized void completeSuccessfully(T object) {
        // Guarantees a single outcome: any second completion, success, error or abort, throws
        // IllegalStateException.
        requireInProgress();
        status = Status.SUCCESSFUL;
        this.object = object;
        // Status, result and time are set under the same lock, so synchronized readers never see a
        // status without its completion time.
        completionTime = clock.instant();
    }

    /**
     * Invoked when the request executor completes the polling erroneously.
     *
     * @param error The exception or error encountered while fetching response from JPD.
     */
    synchronized void completeWithError(RestException error) {
        requireInProgress();
        status = Status.FAILED;
        this.error = error;
        completionTime = clock.instant();
    }

    /**
     * Invoked when the request is aborted.
     */
    synchronized void abort() {
        requireInProgress();
        status = Status.ABORTED;
        // Both object and error stay null for an aborted request.
        completionTime = clock.instant();
    }

    /**
     * Not synchronized itself; every caller already holds this object's lock, and isComplete
     * reenters it.
     */
    private void requireInProgress() {
        if (isComplete()) {
            throw new IllegalStateException("Request has already completed");
        }
    }

    public synchronized Map<String, Object> toDebugStatus() {
        Map<String, Object> statusMap = new HashMap<>();
        // Status is set in the constructor and never cleared, so the UNDEFINED fallback applies
        // only to the other fields.
        statusMap.put("status", Optional.ofNullable(status).map(Enum::toString).orElse(UNDEFINED));
        statusMap.put("completionTime", Optional.ofNullable(completionTime).map(Instant::toString).orElse(UNDEFINED));
        statusMap.put("error", Optional.ofNullable(error).map(Throwable::toString).orElse(UNDEFINED));
        statusMap.put("object", Optional.ofNullable(object).map(Object::toString).orElse(UNDEFINED));
        return statusMap;
    }
}
