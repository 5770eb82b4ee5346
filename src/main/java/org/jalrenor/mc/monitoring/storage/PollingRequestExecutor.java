/*
 * Executes one storage-info poll for a Jpd. Polling is enabled only when the services repository
 * reports an ARTIFACTORY service for that Jpd; otherwise the request is skipped. When enabled, the
 * client for the Jpd's base URL is asked for storage info without waiting, and the outcome is
 * handed back through a callback bound to the same request.
 */
package org.jalrenor.mc.monitoring.storage;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.jalrenor.mc.clients.JpdBaseUrl;
import org.jalrenor.mc.clients.JpdClient;
import org.jalrenor.mc.clients.JpdClientProvider;
import org.jalrenor.mc.clients.storage.StorageInfo;
import org.jalrenor.mc.monitoring.BasePollingRequestExecutor;
import org.jalrenor.mc.monitoring.PollingRequest;
import org.jalrenor.mc.monitoring.repository.JpdServicesRepository;
import org.jalrenor.primitives.ServiceType;

@Slf4j
@RequiredArgsConstructor
class PollingRequestExecutor extends BasePollingRequestExecutor<StorageInfo> {

    private final JpdClientProvider jpdClientProvider;
    private final JpdServicesRepository jpdServicesRepository;

    @Override
    protected boolean isEnabled(final PollingRequest<StorageInfo> request) {
        // Consulted per request, so whether a Jpd is polled follows whatever the repository
        // reports at that moment.
        return jpdServicesRepository.hasServices(request.getJpd().getJpdId(), ServiceType.ARTIFACTORY);
    }

    @Override
    protected void doExecute(final PollingRequest<StorageInfo> request) {
        final JpdBaseUrl jpdBaseUrl = request.getJpd().getBaseUrl();
        log.debug("Requesting 'storageinfo' from {}", jpdBaseUrl);
        final JpdClient jpdClient = jpdClientProvider.get(jpdBaseUrl);
        // Returns immediately; PollingRequestAsyncCallback carries the reply or failure back to
        // the request.
        jpdClient.storage().getStorageInfo(new PollingRequestAsyncCallback<>(request));
    }
}
