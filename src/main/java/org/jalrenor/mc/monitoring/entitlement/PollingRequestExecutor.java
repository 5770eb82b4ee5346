/*
 * Requests the entitlement set from a Jpd's client, but only for Jpds that the Repository marks as
 * entitlement capable.
 */
package org.jalrenor.mc.monitoring.entitlement;

import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.jalrenor.mc.clients.BaseJpdClient;
import org.jalrenor.mc.clients.JpdBaseUrl;
import org.jalrenor.mc.clients.JpdClientProvider;
import org.jalrenor.mc.monitoring.BasePollingRequestExecutor;
import org.jalrenor.mc.monitoring.PollingRequest;

@Slf4j
@AllArgsConstructor
public class PollingRequestExecutor extends BasePollingRequestExecutor<Set<String>> {

    private final JpdClientProvider jpdClientProvider;
    private final Repository repository;

    @Override
    protected boolean isEnabled(PollingRequest<Set<String>> request) {
        return repository.isEntitlementCapable(request.getJpd().getJpdId());
    }

    @Override
    protected void doExecute(PollingRequest<Set<String>> request) {
        JpdBaseUrl jpdBaseUrl = request.getJpd().getBaseUrl();
        log.debug("Requesting 'entitlements' from {}", jpdBaseUrl);
        // Only the BaseJpdClient type is needed here, since the entitlement endpoint is reached
        // through it.
        BaseJpdClient jpdClient = jpdClientProvider.get(jpdBaseUrl);

        // The request is wrapped in an async callback. The entitlements therefore arrive later
        // against this same polling request instead of being returned from doExecute.
        jpdClient.entitlement().getEntitlements(new PollingRequestAsyncCallback<>(request));
    }
}
