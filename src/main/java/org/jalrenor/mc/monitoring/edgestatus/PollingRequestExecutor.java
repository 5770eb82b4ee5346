/*
 * Sends the edge status request for one polling request, but only for Jpds that the edge status
 * repository reports as capable.
 */
package org.jalrenor.mc.monitoring.edgestatus;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.jalrenor.mc.clients.JpdBaseUrl;
import org.jalrenor.mc.clients.JpdClient;
import org.jalrenor.mc.clients.JpdClientProvider;
import org.jalrenor.mc.clients.edgestatus.EdgeStatus;
import org.jalrenor.mc.jdbc.repositories.JpdEdgeStatusRepository;
import org.jalrenor.mc.monitoring.BasePollingRequestExecutor;
import org.jalrenor.mc.monitoring.PollingRequest;

@Slf4j
@AllArgsConstructor
class PollingRequestExecutor extends BasePollingRequestExecutor<EdgeStatus> {

    private final JpdClientProvider jpdClientProvider;
    private final JpdEdgeStatusRepository edgeStatusRepository;

    @Override
    protected boolean isEnabled(PollingRequest<EdgeStatus> request) {
        return edgeStatusRepository.isEdgeStatusCapable(request.getJpd().getJpdId());
    }

    @Override
    protected void doExecute(PollingRequest<EdgeStatus> request) {
        JpdBaseUrl jpdBaseUrl = request.getJpd().getBaseUrl();
        log.debug("Requesting 'edge status' from {}", jpdBaseUrl);
        JpdClient jpdClient = jpdClientProvider.get(jpdBaseUrl);

        // The call is asynchronous and doExecute returns nothing. The callback is built around the
        // request, so the later reply or failure is reported against this same polling request.
        jpdClient.edgeStatus().get(new PollingRequestAsyncCallback<>(request));
    }
}
