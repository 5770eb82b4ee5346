/*
 * Carries out one version poll against a JPD through a client looked up by the JPD's base URL.
 * JPDs whose recorded services lack the ARTIFACTORY service type are reported as disabled.
 */
package org.jalrenor.mc.monitoring.version;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.jalrenor.mc.clients.JpdBaseUrl;
import org.jalrenor.mc.clients.JpdClient;
import org.jalrenor.mc.clients.JpdClientProvider;
import org.jalrenor.mc.monitoring.BasePollingRequestExecutor;
import org.jalrenor.mc.monitoring.PollingRequest;
import org.jalrenor.mc.monitoring.model.Jpd;
import org.jalrenor.mc.monitoring.repository.JpdServicesRepository;
import org.jalrenor.primitives.ServiceType;
import org.jalrenor.primitives.Version;

@RequiredArgsConstructor
@Slf4j
class PollingRequestExecutor extends BasePollingRequestExecutor<Version> {

    private final JpdClientProvider jpdClientProvider;
    private final JpdServicesRepository jpdServicesRepository;

    @Override
    protected boolean isEnabled(PollingRequest<Version> request) {
        Jpd jpd = request.getJpd();
        // Returns true only when the services repository lists ARTIFACTORY for this JPD's id.
        return jpdServicesRepository.hasServices(jpd.getJpdId(), ServiceType.ARTIFACTORY);
    }

    @Override
    protected void doExecute(PollingRequest<Version> request) {
        JpdBaseUrl jpdBaseUrl = request.getJpd().getBaseUrl();
        log.debug("Requesting 'version' from {}", jpdBaseUrl);
        JpdClient jpdClient = jpdClientProvider.get(jpdBaseUrl);
        // The result is not returned here. It reaches the request through a callback built around
        // that request.
        jpdClient.version().getVersion(new PollingRequestAsyncCallback<>(request));
    }
}
