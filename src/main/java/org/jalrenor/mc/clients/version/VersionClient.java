package org.jalrenor.mc.clients.version;

import org.jalrenor.mc.clients.rest.RestCallback;
import org.jalrenor.primitives.Version;

/**
 * The Artifactory version of a JPD.
 */
@FunctionalInterface
public interface VersionClient {

    void getVersion(RestCallback<Version> callback);
}
