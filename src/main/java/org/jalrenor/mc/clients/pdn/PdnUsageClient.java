/*
 * Asks a JPD for its distribution download usage and reports it through a RestCallback.
 */
package org.jalrenor.mc.clients.pdn;

import org.jalrenor.mc.clients.rest.RestCallback;

@FunctionalInterface
public interface PdnUsageClient {

    void get(RestCallback<PdnUsageReport> callback);
}
