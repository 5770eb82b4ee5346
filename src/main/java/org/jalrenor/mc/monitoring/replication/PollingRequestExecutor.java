/*
 * Sends one asynchronous replication-details request for each polling request, addressed to the
 * Jpd's base URL. Jpds that the repository does not mark as replications-capable report as
 * disabled. Results return through a PollingRequestAsyncCallback wrapping the request, so
 * doExecute returns before any response arrives.
 */
package org.jalrenor.mc.monitoring.replication;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.jalrenor.mc.clients.JpdBaseUrl;
import org.jalrenor.mc.clients.JpdClient;
import org.jalrenor.mc.clients.JpdClientProvider;
import org.jalrenor.mc.clients.replication.ReplicationResponseDetails;
import org.jalrenor.mc.monitoring.BasePollingRequestExecutor;
import org.jalrenor.mc.monitoring.PollingRequest;
import org.jalrenor.mc.monitoring.repository.ReplicationRepository;

@Slf4j
@RequiredArgsConstructor
class PollingRequestExecutor extends BasePollingRequestExecutor<ReplicationResponseDetails> {
    private final JpdClientProvider jpdClientProvider;
    private final ReplicationRepository replicationRepository;
    private final long jobsSinceMillis;

    @Override
    protected boolean isEnabled(PollingRequest<ReplicationResponseDetails> request) {
        // Asks the repository on every call, so a change in a Jpd's capability shows up on the
        // next poll.
        return replicationRepository.isReplicationsCapable(request.getJpd().getJpdId());
    }

    @Override
    protected void doExecute(PollingRequest<ReplicationResponseDetails> request) {
        JpdBaseUrl jpdBaseUrl = request.getJpd().getBaseUrl();
        log.debug("Requesting 'replications' from {}", jpdBaseUrl);

        // A client is fetched per request by base URL rather than held, so each Jpd is reached at
        // its own address.
        JpdClient jpdClient = jpdClientProvider.get(jpdBaseUrl);
        jpdClient.replications().details(new PollingRequestAsyncCallback<>(request), jobsSinceMillis);
    }
}
