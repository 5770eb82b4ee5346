package org.jalrenor.mc.monitoring.repository;

import org.jalrenor.mc.clients.proxy.Proxy;

/**
 * Storing/getting JPD proxies.
 */
public interface ProxyRepository {

    // Return true if the data has been replaced, false otherwise.
    boolean replaceProxy(final Proxy proxy);

}
