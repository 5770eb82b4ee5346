/*
 * Asks a JPD for its licenses and hands the resulting list to a RestCallback.
 */
package org.jalrenor.mc.clients.license;

import java.util.List;

import org.jalrenor.mc.clients.rest.RestCallback;

@FunctionalInterface
public interface LicenseClient {

    void getLicenses(RestCallback<List<License>> callback);
}
