/*
 * Immutable proxy settings that Jackson builds through the Lombok builder, one field per JSON
 * property.
 */
package org.jalrenor.mc.clients.proxy;

import lombok.Builder;
import lombok.Value;
import lombok.extern.jackson.Jacksonized;

/**
 * A proxy configured in Artifactory.
 */
@Value
@Builder
@Jacksonized
public class Proxy {
    String key;
    String host;
    int port;
    String username;
    String password;
    String ntHost;
    String domain;
    boolean defaultProxy;
}
