package org.jalrenor.mc.clients;

import org.jalrenor.mc.clients.config.ConfigClient;
import org.jalrenor.mc.clients.entitlement.EntitlementClient;
import org.jalrenor.mc.clients.lifecycle.LifecycleLinkClient;
import org.jalrenor.mc.clients.pdn.PdnUsageClient;

/**
 * The calls every JPD client offers, remote or local.
 */
public interface BaseJpdClient {

    ConfigClient config();

    EntitlementClient entitlement();

    LifecycleLinkClient lifecycleLink();

    /**
     * @return PDN usage as the replicator reports it
     */
    PdnUsageClient pdnUsage();

    /**
     * @return PDN usage as the tracker reports it
     */
    PdnUsageClient trackerPdnUsageClient();
}
