/*
 * Fetches lifecycle link data from one JPD per polling request. A request is treated as enabled
 * only when the repository reports that JPD as lifecycle-link capable. For enabled requests, a
 * client is looked up by the JPD's base URL and the link call's result comes back through a
 * callback bound to the request.
 */
package org.jalrenor.mc.monitoring.lifecycle;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.jalrenor.mc.clients.BaseJpdClient;
import org.jalrenor.mc.clients.JpdBaseUrl;
import org.jalrenor.mc.clients.JpdClientProvider;
import org.jalrenor.mc.clients.lifecycle.LifecycleLinkResult;
import org.jalrenor.mc.monitoring.BasePollingRequestExecutor;
import org.jalrenor.mc.monitoring.PollingRequest;

/**
 * Concrete implementation where the data about lifecycle links is requested from a JPD
 * using its client.
 */
@Slf4j
@RequiredArgsConstructor
public class PollingRequestExecutor extends BasePollingRequestExecutor<LifecycleLinkResult> {
    private final JpdClientProvider jpdClientProvider;
    private final Repository repository;

    /**
     * Returns the repository's capability flag for the request's JPD id.
     */
    @Override
    protected boolean isEnabled(PollingRequest<LifecycleLinkResult> request) {
        return repository.isLifecycleLinkCapable(request.getJpd().getJpdId());
    }

    @Override
    protected void doExecute(PollingRequest<LifecycleLinkResult> request) {
        JpdBaseUrl jpdBaseUrl = request.getJpd().getBaseUrl();
        log.debug("Requesting 'lifecycleLink' from {}", jpdBaseUrl);
        BaseJpdClient jpdClient = jpdClientProvider.get(jpdBaseUrl);
        // Nothing is returned here. The outcome reaches the polling request through
        // PollingRequestAsyncCallback, which wraps it.
        jpdClient.lifecycleLink().getLifecycleLink(
            new PollingRequestAsyncCallback<>(request)
        );
    }
}
