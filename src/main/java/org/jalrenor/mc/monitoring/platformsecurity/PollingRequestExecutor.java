/*
 * Runs one platform security poll. A request counts as enabled only when the services repository
 * lists Artifactory for the request's Jpd. Running it asks the local Jpd client's config API for
 * the flags and passes a callback bound to the request, so the answer arrives asynchronously.
 */
package org.jalrenor.mc.monitoring.platformsecurity;

import java.util.Map;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.jalrenor.mc.clients.JpdBaseUrl;
import org.jalrenor.mc.clients.LocalJpdClient;
import org.jalrenor.mc.clients.LocalJpdClientProvider;
import org.jalrenor.mc.monitoring.BasePollingRequestExecutor;
import org.jalrenor.mc.monitoring.PollingRequest;
import org.jalrenor.mc.monitoring.repository.JpdServicesRepository;
import org.jalrenor.primitives.ServiceType;

@Slf4j
@RequiredArgsConstructor
class PollingRequestExecutor extends BasePollingRequestExecutor<Map<String, Boolean>> {

    private final LocalJpdClientProvider jpdClientProvider;
    private final JpdServicesRepository jpdServicesRepository;

    /**
     * The repository is queried on every call, so adding or removing Artifactory services for the
     * Jpd is seen by the next check.
     */
    @Override
    protected boolean isEnabled(PollingRequest<Map<String, Boolean>> request) {
        return jpdServicesRepository.hasServices(request.getJpd().getJpdId(), ServiceType.ARTIFACTORY);
    }

    @Override
    protected void doExecute(PollingRequest<Map<String, Boolean>> request) {
        JpdBaseUrl jpdBaseUrl = request.getJpd().getBaseUrl();
        log.debug("Requesting 'platformSecurity' from {}", jpdBaseUrl);
        LocalJpdClient jpdClient = jpdClientProvider.getLocal();
        // The method returns before the flags arrive; the callback delivers them to the request.
        jpdClient.config().getPlatformSecurityFlags(new PollingRequestAsyncCallback<>(request));
    }

}
