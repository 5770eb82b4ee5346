/*
 * Polls a JPD for its PDN usage report without blocking and routes the result through a callback.
 * The base class calls isEnabled first, and only for PDN-capable JPDs does doExecute resolve a
 * client and start the request. The client is chosen per request from the repository's tracker
 * flag. The callback turns a 404 into a debug-level message.
 */
package org.jalrenor.mc.monitoring.pdn;

import static lombok.AccessLevel.PACKAGE;

import java.util.function.Function;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.jetbrains.annotations.NotNull;
import org.jalrenor.mc.clients.BaseJpdClient;
import org.jalrenor.mc.clients.JpdBaseUrl;
import org.jalrenor.mc.clients.JpdClientProvider;
import org.jalrenor.mc.clients.pdn.PdnUsageClient;
import org.jalrenor.mc.clients.pdn.PdnUsageReport;
import org.jalrenor.mc.clients.rest.RestException;
import org.jalrenor.mc.clients.rest.UnreachableException;
import org.jalrenor.mc.jdbc.repositories.MonitoringPdnUsageRepository;
import org.jalrenor.mc.monitoring.BasePollingRequestExecutor;
import org.jalrenor.mc.monitoring.PollingRequest;
import org.slf4j.Logger;

@Slf4j
@RequiredArgsConstructor(access = PACKAGE)
class PollingRequestExecutor extends BasePollingRequestExecutor<PdnUsageReport> {

    private final MonitoringPdnUsageRepository repository;
    /**
     * Chooses the client for each request. It is a Function so the package-private constructor can
     * receive a different resolver.
     */
    private final Function<PollingRequest<PdnUsageReport>, PdnUsageClient> clientProvider;

    /**
     * Public entry point that wires in the default resolver backed by the same repository.
     */
    public PollingRequestExecutor(JpdClientProvider jpdClientProvider, MonitoringPdnUsageRepository repository) {
        this(repository, new PdnClientResolver(jpdClientProvider, repository));
    }

    @Override
    protected boolean isEnabled(PollingRequest<PdnUsageReport> request) {
        // Capability comes from the repository, not from querying the JPD, so a JPD not marked
        // capable is never contacted.
        return repository.isPdnCapable(request.getJpd().getJpdId());
    }

    @Override
    protected void doExecute(PollingRequest<PdnUsageReport> request) {
        final JpdBaseUrl jpdBaseUrl = request.getJpd().getBaseUrl();
        log.debug("Requesting 'pdn usage' from {}", jpdBaseUrl);

        final PdnUsageClient client = clientProvider.apply(request);
        // Returns once the request has been sent. The result or error arrives later through the
        // callback bound to this request.
        client.get(new PdnPollingRequestAsyncCallback(request));
    }

    private static class PdnPollingRequestAsyncCallback extends PollingRequestAsyncCallback<PdnUsageReport> {

        public PdnPollingRequestAsyncCallback(PollingRequest<PdnUsageReport> request) {
            super(request);
        }

        @Override
        protected void logError(Logger log, @NotNull RestException restException) {
            // Only a 404 UnreachableException takes the debug path. Any other error falls back to
            // the base logging.
            final String message = "Monitoring {}: Got 404 NotFound, meaning that tracker is not enabled";

            // If tracker exists, but is not enabled, PDN files not found.
            if (restException instanceof UnreachableException && ((UnreachableException) restException).is404()) {
                log.debug(message, this.jpdBaseUrl, restException);
            } else {
                super.logError(log, restException);
            }
        }
    }

    /**
     * Resolves the client on every request, so a change to the tracker flag in the repository
     * takes effect on the next poll.
     */
    @RequiredArgsConstructor
    protected static class PdnClientResolver implements Function<PollingRequest<PdnUsageReport>, PdnUsageClient> {
        private final JpdClientProvider clientProvider;
        private final MonitoringPdnUsageRepository repository;

        @Override
        public PdnUsageClient apply(PollingRequest<PdnUsageReport> request) {
            BaseJpdClient jpdClient = clientProvider.get(request.getJpd().getBaseUrl());

            // JPDs with the tracker enabled are polled through the tracker client. All others use
            // the plain pdnUsage client.
            if (repository.isTrackerEnabled(request.getJpd().getJpdId())) {
                return jpdClient.trackerPdnUsageClient();
            } else {
                return jpdClient.pdnUsage();
            }
        }
    }
}
