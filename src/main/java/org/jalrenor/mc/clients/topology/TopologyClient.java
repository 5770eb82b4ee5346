/*
 * Asks a JPD for its service topology through a RestCallback.
 */
package org.jalrenor.mc.clients.topology;

import org.jalrenor.mc.clients.rest.RestCallback;

@FunctionalInterface
public interface TopologyClient {

    void getTopology(RestCallback<Topology> callback);
}
