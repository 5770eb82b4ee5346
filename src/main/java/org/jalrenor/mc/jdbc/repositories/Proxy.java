package org.jalrenor.mc.jdbc.repositories;

import lombok.Builder;
import lombok.Value;

/**
 * The row of mc_proxy: the home JPD's default proxy.
 */
@Value
@Builder
public class Proxy {
    Long id;
    String key;
    String host;
    int port;
    String username;
    String password;
    String ntHost;
    String ntDomain;
}
