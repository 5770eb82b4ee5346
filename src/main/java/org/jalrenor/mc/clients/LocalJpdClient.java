package org.jalrenor.mc.clients;

import org.jalrenor.mc.clients.proxy.ProxyClient;

/**
 * The client of the home JPD, with the calls only it answers for MC.
 */
public interface LocalJpdClient extends BaseJpdClient {

    ProxyClient proxy();
}
