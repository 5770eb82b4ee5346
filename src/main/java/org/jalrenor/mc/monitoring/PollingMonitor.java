/*
 * Polls each monitored JPD no more often than the configured interval and hands each finished
 * result to the publisher. Each loop call first collects completed requests: it records their
 * completion time and publishes the object or the error. It then starts a new request for every
 * JPD whose last response is at least one interval old and that has no request pending.
 * lastResponseTimes holds every monitored JPD, while pollingRequests holds only requests still
 * running or not yet collected.
 */
package org.jalrenor.mc.monitoring;

import java.time.Clock;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.jalrenor.mc.monitoring.model.Jpd;
import org.jalrenor.primitives.JpdId;
import org.jalrenor.primitives.NodeId;

/**
 * A monitor that executes requests for each JPD upon predefined interval.
 * <p>
 * For the monitor itself, it doesn't matter what would be returned by the REST API.
 *
 * @param <E> Type of objects retrieved by the request executor
 */
@Slf4j
public class PollingMonitor<E, I> extends Monitor {

    private final Clock clock;
    private final BasePollingRequestExecutor<E> requestExecutor;
    private final MonitoredObjectPublisher<E, I> monitoredObjectPublisher;
    private final Map<Jpd, PollingRequest<E>> pollingRequests;
    private final Map<Jpd, Instant> lastResponseTimes;
    private final long pollingIntervalMillis;

    public PollingMonitor(Clock clock,
                          BasePollingRequestExecutor<E> requestExecutor,
                          MonitoredObjectPublisher<E, I> monitoredObjectPublisher,
                          long pollingIntervalMillis) {

        this.clock = clock;
        this.requestExecutor = requestExecutor;
        this.monitoredObjectPublisher = monitoredObjectPublisher;
        this.pollingIntervalMillis = pollingIntervalMillis;

        pollingRequests = new HashMap<>();
        lastResponseTimes = new HashMap<>();
    }

    /**
     * Dropping the tracked request and resetting the time to the epoch makes the next loop start a
     * fresh request. The dropped request is not aborted here, and since it leaves the map its
     * result is never collected or published.
     */
    void triggerImmediate(JpdId jpdId) {
        log.debug("Request immediate trigger on {}", jpdId);
        cancelCurrentRequests(jpdId);
        resetLastResponseTimes(jpdId);
    }

    /**
     * Matches by JpdId rather than by Jpd equality, so every Jpd key carrying that id is reset.
     */
    private void resetLastResponseTimes(JpdId jpdId) {
        lastResponseTimes.entrySet().forEach(entry -> {
            if (entry.getKey().getJpdId().equals(jpdId)) {
                entry.setValue(Instant.EPOCH);
            }
        });
    }

    private void cancelCurrentRequests(JpdId jpdId) {
        boolean removed = pollingRequests.entrySet().removeIf(entry -> entry.getKey().getJpdId().equals(jpdId));
        if (removed) {
            log.debug("Request on {} cancelled", jpdId);
        }
    }

    @Override
    void addJpds(Jpd... jpds) {
        Arrays.stream(jpds).forEach(jpd -> {
            log.debug("Add monitored JPD: {}", jpd.getJpdId());
            // The epoch makes the elapsed time exceed any interval, so the next loop polls this
            // JPD at once. Adding a JPD that is already monitored also resets its time.
            lastResponseTimes.put(jpd, Instant.EPOCH);
        });
    }

    @Override
    void removeJpds(Jpd... jpds) {
        Arrays.stream(jpds).forEach(jpd -> {
            log.debug("Remove monitored JPD: {}", jpd.getJpdId());
            pollingRequests.remove(jpd);
            lastResponseTimes.remove(jpd);
            // Clearing the publisher's cached object means that if this JPD is added again, its
            // first result is published even if it is unchanged.
            monitoredObjectPublisher.remove(jpd);
        });
    }

    @Override
    void loop(NodeId selfId) {
        // Collecting first frees the JPD's slot and updates its time, so a request that just
        // finished is judged against its new completion time in this same loop.
        clearCompleteRequests(selfId);

        lastResponseTimes.entrySet()
                .stream()
                .filter(entry -> needsPollingRequest(entry.getKey()))
                .forEach(entry -> {
                    Jpd jpd = entry.getKey();
                    PollingRequest<E> request = new PollingRequest<>(clock, jpd);
                    log.debug("Execute request on {}", request.getJpd().getJpdId());
                    pollingRequests.put(jpd, request);
                    requestExecutor.execute(request);
                });
    }

    private boolean needsPollingRequest(Jpd jpd) {
        if (pollingRequests.containsKey(jpd)) {
            // We won't allow more than one requests for a JPD
            return false;
        }

        // With an interval of 60000 and a last response at 1000 ms, a clock reading of 61000 gives
        // 60000 elapsed, which is not below the interval, so a request starts.
        long millisElapsedSinceLastCompletionTime = clock
                .instant()
                .toEpochMilli() - lastResponseTimes.get(jpd).toEpochMilli();
        return millisElapsedSinceLastCompletionTime >= pollingIntervalMillis;
    }

    private void clearCompleteRequests(NodeId selfId) {
        List<Jpd> completeRequestJpds = new ArrayList<>();
        pollingRequests.entrySet()
                .stream()
                .filter(entry -> entry.getValue().isComplete())
                .forEach(entry -> completeRequest(completeRequestJpds, entry, selfId));

        // Removal waits until the stream ends because the stream is still iterating
        // pollingRequests' entry set.
        completeRequestJpds.forEach(pollingRequests::remove);
    }

    private void completeRequest(List<Jpd> completeRequestJpds, Map.Entry<Jpd, PollingRequest<E>> entry, NodeId selfId) {
        PollingRequest<E> request = entry.getValue();
        log.debug("Request on {} completed with {}", request.getJpd().getJpdId(), request.getStatus());
        Jpd jpd = entry.getKey();
        // The interval counts from completion, not from start, so a slow response delays the next
        // poll by its own duration.
        lastResponseTimes.put(jpd, request.getCompletionTime());
        completeRequestJpds.add(jpd);

        switch (request.getStatus()) {
            case SUCCESSFUL -> {
                log.debug("Monitoring {}: Got {}", jpd.getBaseUrl(), request.getObject());
                // Catching here keeps a publisher exception from escaping the stream, which would
                // skip removing every collected request and starting new ones.
                try {
                    monitoredObjectPublisher.publishObjectIfNeeded(jpd, request.getObject());
                } catch (RuntimeException e) {
                    log.warn("Error while publishing result of polling request on {}", jpd.getJpdId(), e);
                }
            }
            case FAILED -> {
                try {
                    monitoredObjectPublisher.publishErrorIfNeeded(jpd, request.getError(), selfId);
                } catch (RuntimeException e) {
                    log.warn("Error while publishing error of polling request on {}", jpd.getJpdId(), e);
                }
            }
            case ABORTED -> log.debug("Monitoring {} cancelled", jpd.getBaseUrl());
            // Only complete requests reach this method, so IN_PROGRESS does not arrive here.
            default -> throw new IllegalStateException("Unexpected polling request status: " + request.getStatus());
        }

    }

    @Override
    public Map<String, Object> toDebugStatus() {
        Map<String, Object> statusMap = new HashMap<>();
        // The copy is streamed and re-keyed by JpdId with the instant as text. Collectors.toMap
        // throws if two Jpd keys share a JpdId.
        statusMap.put("lastResponseTimes", Map.copyOf(lastResponseTimes)
                .entrySet()
                .stream()
                .collect(Collectors.toMap(entry -> entry.getKey().getJpdId(), entry -> entry.getValue().toString())));

        statusMap.put("pollingRequests", Map.copyOf(pollingRequests)
                .entrySet()
                .stream()
                .collect(Collectors.toMap(entry -> entry.getKey().getJpdId(), entry -> entry.getValue().toDebugStatus())));
        return statusMap;
    }
}
