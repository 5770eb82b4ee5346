/*
 * Runs one proxy poll. A request is enabled only when the services repository lists Artifactory
 * for the request's Jpd. Running it asks the local Jpd client's proxy API for the proxy and passes
 * a callback bound to the request, so the Optional result arrives asynchronously.
 */
package org.jalrenor.mc.monitoring.proxy;

import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.jalrenor.mc.clients.JpdBaseUrl;
import org.jalrenor.mc.clients.LocalJpdClient;
import org.jalrenor.mc.clients.LocalJpdClientProvider;
import org.jalrenor.mc.clients.proxy.Proxy;
import org.jalrenor.mc.monitoring.BasePollingRequestExecutor;
import org.jalrenor.mc.monitoring.PollingRequest;
import org.jalrenor.mc.monitoring.repository.JpdServicesRepository;
import org.jalrenor.primitives.ServiceType;

@Slf4j
@RequiredArgsConstructor
class PollingRequestExecutor extends BasePollingRequestExecutor<Optional<Proxy>> {

    private final LocalJpdClientProvider jpdClientProvider;
    private final JpdServicesRepository jpdServicesRepository;

    /**
     * Checked against the repository on every call, so a Jpd without Artifactory services is not
     * queried for proxies.
     */
    @Override
    protected boolean isEnabled(PollingRequest<Optional<Proxy>> request) {
        return jpdServicesRepository.hasServices(request.getJpd().getJpdId(), ServiceType.ARTIFACTORY);
    }

    @Override
    protected void doExecute(PollingRequest<Optional<Proxy>> request) {
        JpdBaseUrl jpdBaseUrl = request.getJpd().getBaseUrl();
        log.debug("Requesting 'proxies' from {}", jpdBaseUrl);
        LocalJpdClient jpdClient = jpdClientProvider.getLocal();
        // The method returns at once; the callback delivers the result to the request.
        jpdClient.proxy().getProxyFromLocalJpd(new PollingRequestAsyncCallback<>(request));
    }

}
