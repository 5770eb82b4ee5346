/*
 * Runs a polling request through a template method: execute checks isEnabled, then hands the
 * request to the subclass's doExecute, and aborts the request when polling is disabled or when an
 * exception escapes. The nested callback connects an asynchronous REST result back to the same
 * request. It completes the request with the value on success, or logs the exception and completes
 * the request with it on error.
 */
package org.jalrenor.mc.monitoring;

import javax.annotation.Nonnull;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.jetbrains.annotations.NotNull;
import org.jalrenor.mc.clients.JpdBaseUrl;
import org.jalrenor.mc.clients.rest.RestCallback;
import org.jalrenor.mc.clients.rest.RestException;
import org.slf4j.Logger;

@Slf4j
@NoArgsConstructor(access = AccessLevel.PROTECTED)
public abstract class BasePollingRequestExecutor<T> {

    /**
     * @param pollingRequest a request which needs to be executed
     */
    public final void execute(PollingRequest<T> pollingRequest) {
        // Any exception, whether from isEnabled or doExecute, is kept from the caller: it is
        // logged with the JPD's base URL and the request is aborted instead.
        try {
            if (isEnabled(pollingRequest)) {
                doExecute(pollingRequest);
            } else {
                pollingRequest.abort();
            }
        } catch (Exception e) {
            log.error("Monitoring {}: Got exception {}", pollingRequest.getJpd().getBaseUrl(), e.getMessage(), e);
            pollingRequest.abort();
        }
    }

    /**
     * @param pollingRequest a request to be checked
     * @return true if polling is enabled for this request; disabled requests are aborted
     */
    protected boolean isEnabled(PollingRequest<T> pollingRequest) {
        // The default enables every request; subclasses override this to make execute abort
        // instead of calling doExecute.
        return true;
    }

    protected abstract void doExecute(PollingRequest<T> pollingRequest);

    protected static class PollingRequestAsyncCallback<T> implements RestCallback<T> {

        protected final JpdBaseUrl jpdBaseUrl;
        private final PollingRequest<T> request;

        public PollingRequestAsyncCallback(PollingRequest<T> request) {
            // The base URL is read once at construction, so logError can use it without going back
            // through the request.
            this.jpdBaseUrl = request.getJpd().getBaseUrl();
            this.request = request;
        }

        @Override
        public final void onSuccess(@Nonnull T object) {
            request.completeSuccessfully(object);
        }

        @Override
        public final void onError(@Nonnull RestException restException) {
            // Logging happens before completion; subclasses can change only logError, since
            // onSuccess and onError are final.
            logError(log, restException);
            request.completeWithError(restException);
        }

        /**
         * Default implementation, override to change logging
         */
        protected void logError(Logger log, @NotNull RestException restException) {
            log.warn("Monitoring {}: Got exception {}", jpdBaseUrl, restException.getMessage());
            log.debug("Monitoring {}: Got exception {}", jpdBaseUrl, restException.getMessage(), restException);
        }
    }
}
