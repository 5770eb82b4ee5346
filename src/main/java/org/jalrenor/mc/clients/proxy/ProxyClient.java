package org.jalrenor.mc.clients.proxy;

import java.util.Optional;

import org.jalrenor.mc.clients.rest.RestCallback;

@FunctionalInterface
public interface ProxyClient {

    /**
     * The default proxy of the home JPD's Artifactory, if one is marked default.
     */
    void getProxyFromLocalJpd(RestCallback<Optional<Proxy>> callback);
}
