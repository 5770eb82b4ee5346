package org.jalrenor.mc.clients.entitlement;

import java.util.Set;

import org.jalrenor.mc.clients.rest.RestCallback;

/**
 * The entitlements JFConnect reports for a JPD.
 */
@FunctionalInterface
public interface EntitlementClient {

    void getEntitlements(RestCallback<Set<String>> callback);
}
