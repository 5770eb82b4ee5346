/*
 * Requests the license list from a Jpd's client, but only when the services repository reports
 * ARTIFACTORY services for that Jpd.
 */
package org.jalrenor.mc.monitoring.licenses;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.jalrenor.mc.clients.JpdBaseUrl;
import org.jalrenor.mc.clients.JpdClient;
import org.jalrenor.mc.clients.JpdClientProvider;
import org.jalrenor.mc.clients.license.License;
import org.jalrenor.mc.monitoring.BasePollingRequestExecutor;
import org.jalrenor.mc.monitoring.PollingRequest;
import org.jalrenor.mc.monitoring.repository.JpdServicesRepository;
import org.jalrenor.primitives.ServiceType;

@Slf4j
@AllArgsConstructor
class PollingRequestExecutor extends BasePollingRequestExecutor<List<License>> {

    private final JpdClientProvider jpdClientProvider;

    private final JpdServicesRepository jpdServicesRepository;

    @Override
    protected boolean isEnabled(PollingRequest<List<License>> request) {
        // Only the ARTIFACTORY service type is asked about, so a Jpd's other services play no part
        // in this check.
        return jpdServicesRepository.hasServices(request.getJpd().getJpdId(), ServiceType.ARTIFACTORY);
    }

    @Override
    protected void doExecute(PollingRequest<List<License>> request) {
        JpdBaseUrl jpdBaseUrl = request.getJpd().getBaseUrl();
        log.debug("Requesting 'licenses' from {}", jpdBaseUrl);
        JpdClient jpdClient = jpdClientProvider.get(jpdBaseUrl);

        // The license list is delivered asynchronously through the callback, which carries the
        // polling request so the result is matched to this Jpd.
        jpdClient.license().getLicenses(new PollingRequestAsyncCallback<>(request));
    }
}
