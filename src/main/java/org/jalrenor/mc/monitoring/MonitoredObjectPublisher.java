package org.jalrenor.mc.monitoring;

import lombok.extern.slf4j.Slf4j;

import org.jalrenor.mc.clients.rest.RestException;
import org.jalrenor.mc.events.ImportPerformed;
import org.jalrenor.mc.events.node.EventSubscriber;
import org.jalrenor.mc.events.node.NodeEventBus;
import org.jalrenor.mc.monitoring.model.Jpd;
import org.jalrenor.mc.monitoring.model.JpdTopologyIssue;
import org.jalrenor.primitives.NodeId;
import org.mapstruct.factory.Mappers;

/**
 * Publish what the underlying {@link BasePollingRequestExecutor} has retrieved.<br><br>
 * You need to override {@link #doPublishObject(Jpd, Object)}.
 * <p>
 * Additionally you may need to override {@link #doPublishWhenCached(Jpd, Object)} or {@link #doPublishError(Jpd, JpdTopologyIssue)}.
 * <p>
 * There is a cache in each concrete publisher in order for them not to even try to publish entities they sent
 * already.
 *
 * @param <E> Type of objects retrieved by the request executor
 * @param <I> Type of objects that are published in the topology.
 */
@Slf4j
public abstract class MonitoredObjectPublisher<E, I> {

    /**
     * Obtained once and shared by every publisher instance.
     */
    private static final JpdTopologyIssueMapper MONITORING_ERROR_MAPPER = Mappers.getMapper(JpdTopologyIssueMapper.class);

    /**
     * Request executor can retrieve arbitrary data types (for example {@code JsonNode} or {@code ObjectNode}).<br>
     * They may be mapped to a different type for the purpose of publishing them to topology.
     */
    private final MonitoredObjectMapper<E, I> monitoredObjectMapper;

    /**
     * Last published object and error per JPD, so that unchanged ones are not published again.
     */
    protected final MonitoredObjectCache<I> lastPublishedObjects;
    protected final MonitoredObjectCache<JpdTopologyIssue> lastPublishedErrors;

    /**
     * Passed to the error mapper on every failure; it is false until a subclass sets it.
     */
    protected boolean isHomeJpdSaas;

    /**
     * For publishers whose retrieved type is already the publishable type (E equals I).
     */
    protected static <E> MonitoredObjectMapper<E, E> identityMapper() {
        return (object, jpd) -> object;
    }

    protected MonitoredObjectPublisher(MonitoredObjectMapper<E, I> monitoredObjectMapper, NodeEventBus nodeEventBus) {
        this.monitoredObjectMapper = monitoredObjectMapper;
        lastPublishedObjects = new MonitoredObjectCache<>();
        lastPublishedErrors = new MonitoredObjectCache<>();

        // Every publisher subscribes itself on construction, so each import resets the caches of
        // all instances through handleImportPerformed.
        nodeEventBus.subscribe(ImportPerformed.class, new EventSubscriber<>() {
            @Override
            public void onEvent(ImportPerformed event) {
                handleImportPerformed();
            }
        });
    }

    /**
     * Publish an entity to the topology.<br>
     * <p>
     * There is a caching mechanism in place to avoid publishing the same entity repeatedly.
     * <p>
     * It invokes {@link #doPublishObject(Jpd, Object)} if it deems the entity to be published.
     */
    public void publishObjectIfNeeded(Jpd jpd, E object) {
        var jpdId = jpd.getJpdId();
        // Stored as null rather than removed: after any success, a later failure is published
        // again even if it equals the last published error.
        lastPublishedErrors.put(jpdId, null); // reset cache
        I publishableObject = monitoredObjectMapper.map(object, jpd);
        // The cache is updated only after doPublishObject returns, so if publishing throws, the
        // same object is tried again on the next poll.
        if (!lastPublishedObjects.contains(jpdId, publishableObject)) {
            doPublishObject(jpd, publishableObject);
            lastPublishedObjects.put(jpdId, publishableObject);
        } else {
            doPublishWhenCached(jpd, publishableObject);
        }
    }

    /**
     * Publish an error to the topology.<br>
     * <p>
     * There is a caching mechanism in place to avoid publishing the same error repeatedly.
     * <p>
     * {@link #doPublishError(Jpd, JpdTopologyIssue)} is invoked for errors other than a previously published error.
     */
    public void publishErrorIfNeeded(Jpd jpd, RestException restException, NodeId nodeId) {
        var jpdId = jpd.getJpdId();
        // Mirror of the reset in publishObjectIfNeeded: after a failure, the next successful
        // object is published even if it equals the one sent before.
        lastPublishedObjects.put(jpdId, null);
        var publishableError = MONITORING_ERROR_MAPPER.map(restException, jpdId, nodeId, isHomeJpdSaas);
        if (!lastPublishedErrors.contains(jpdId, publishableError)) {
            doPublishError(jpd, publishableError);
            lastPublishedErrors.put(jpdId, publishableError);
        }
    }

    /**
     * Subclasses need to override this.
     */
    protected abstract void doPublishObject(Jpd jpd, I object);

    /**
     * Some subclasses may override this.
     */
    protected void doPublishWhenCached(Jpd jpd, I object) {
        // No op.
    }

    /**
     * Some subclasses may override this.
     */
    protected void doPublishError(Jpd jpd, JpdTopologyIssue jpdTopologyIssue) {
        log.warn("Monitoring {} failed: {}", jpd.getBaseUrl(), jpdTopologyIssue.getMessage());
    }

    /**
     * Remove JPD from the published objects cache.
     */
    public final void remove(Jpd jpd) {
        // Only the object cache is cleared here; the last published error for this JPD is kept.
        lastPublishedObjects.removeJpd(jpd.getJpdId());
    }

    /**
     * Handle {@link ImportPerformed} event.
     *
     * <p>
     * By default - clear all cached published objects, so they are sent again to the topology after config import.
     */
    protected void handleImportPerformed() {
        // Errors are not cleared by default, so an unchanged error is still suppressed after an
        // import.
        lastPublishedObjects.clear();
    }
}
