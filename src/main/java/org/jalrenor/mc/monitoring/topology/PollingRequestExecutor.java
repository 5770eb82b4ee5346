/*
 * Requests a Jpd's topology without waiting: the TopologyClient for the Jpd's base URL comes from
 * a pluggable supplier, and the reply goes back through a callback bound to the polling request.
 * One constructor adapts a JpdClientProvider into that supplier; the other accepts any supplier
 * directly.
 */
package org.jalrenor.mc.monitoring.topology;

import lombok.extern.slf4j.Slf4j;

import org.jalrenor.mc.clients.JpdBaseUrl;
import org.jalrenor.mc.clients.JpdClientProvider;
import org.jalrenor.mc.clients.topology.Topology;
import org.jalrenor.mc.clients.topology.TopologyClient;
import org.jalrenor.mc.monitoring.BasePollingRequestExecutor;
import org.jalrenor.mc.monitoring.PollingRequest;

@Slf4j
class PollingRequestExecutor extends BasePollingRequestExecutor<Topology> {

    private final TopologyRestClientSupplier topologyRestClientSupplier;

    PollingRequestExecutor(final JpdClientProvider jpdClientProvider) {
        // The cast selects the supplier constructor over this one; the lambda looks up the client
        // on every poll rather than once at construction.
        this((TopologyRestClientSupplier) jpdBaseUrl -> jpdClientProvider.get(jpdBaseUrl).topology());
    }

    PollingRequestExecutor(final TopologyRestClientSupplier topologyRestClientSupplier) {
        this.topologyRestClientSupplier = topologyRestClientSupplier;
    }

    @Override
    protected void doExecute(final PollingRequest<Topology> request) {
        final JpdBaseUrl jpdBaseUrl = request.getJpd().getBaseUrl();
        log.debug("Requesting 'topology' from {}", jpdBaseUrl);
        final TopologyClient jpdClient = topologyRestClientSupplier.get(jpdBaseUrl);
        jpdClient.getTopology(new PollingRequestAsyncCallback<>(request));
    }

    /**
     * Single-method interface, so a lambda or another supplier can replace the real client lookup.
     */
    @FunctionalInterface
    protected interface TopologyRestClientSupplier {

        TopologyClient get(final JpdBaseUrl jpdBaseUrl);
    }
}
