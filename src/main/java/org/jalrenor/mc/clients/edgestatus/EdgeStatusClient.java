/*
 * Fetches a JPD's edge status asynchronously and reports it through the callback.
 */
package org.jalrenor.mc.clients.edgestatus;

import org.jalrenor.mc.clients.rest.RestCallback;

@FunctionalInterface
public interface EdgeStatusClient {

    void get(RestCallback<EdgeStatus> callback);
}
