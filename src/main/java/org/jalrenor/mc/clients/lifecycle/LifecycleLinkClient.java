/*
 * Asks a JPD for its lifecycle link and reports it through a RestCallback.
 */
package org.jalrenor.mc.clients.lifecycle;

import org.jalrenor.mc.clients.rest.RestCallback;

@FunctionalInterface
public interface LifecycleLinkClient {

    void getLifecycleLink(RestCallback<LifecycleLinkResult> callback);
}
