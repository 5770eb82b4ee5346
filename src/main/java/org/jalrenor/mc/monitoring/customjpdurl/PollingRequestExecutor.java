/*
 * Runs one polling request for the custom JPD URL monitor. A JPD is polled only when the services
 * repository lists an Artifactory service for it. Polling obtains a client for the JPD's base URL
 * and asks it for the custom base URL.
 */
package org.jalrenor.mc.monitoring.customjpdurl;

import java.net.URL;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.jalrenor.mc.clients.BaseJpdClient;
import org.jalrenor.mc.clients.JpdBaseUrl;
import org.jalrenor.mc.clients.JpdClientProvider;
import org.jalrenor.mc.monitoring.BasePollingRequestExecutor;
import org.jalrenor.mc.monitoring.PollingRequest;
import org.jalrenor.mc.monitoring.repository.JpdServicesRepository;
import org.jalrenor.primitives.ServiceType;

@AllArgsConstructor
@Slf4j
class PollingRequestExecutor extends BasePollingRequestExecutor<URL> {

    private final JpdClientProvider jpdClientProvider;
    private final JpdServicesRepository jpdServicesRepository;

    @Override
    protected boolean isEnabled(PollingRequest<URL> request) {
        return jpdServicesRepository.hasServices(request.getJpd().getJpdId(), ServiceType.ARTIFACTORY);
    }

    @Override
    protected void doExecute(PollingRequest<URL> request) {
        JpdBaseUrl jpdBaseUrl = request.getJpd().getBaseUrl();
        log.debug("Requesting 'customJpdUrl' from {}", jpdBaseUrl);
        BaseJpdClient jpdClient = jpdClientProvider.get(jpdBaseUrl);
        // The request is asynchronous: this method returns without the URL. The answer goes to a
        // PollingRequestAsyncCallback bound to this request.
        jpdClient.config().getCustomBaseUrl(new PollingRequestAsyncCallback<>(request));
    }
}
