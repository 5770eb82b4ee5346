package org.jalrenor.mc.clients.config;

import java.net.URL;
import java.util.Map;

import org.jalrenor.mc.clients.rest.RestCallback;

public interface ConfigClient {

    /**
     * The custom base URL configured in Artifactory; the callback gets null when none is set.
     */
    void getCustomBaseUrl(RestCallback<URL> callback);

    /**
     * The platform security flags of Access, by name.
     */
    void getPlatformSecurityFlags(RestCallback<Map<String, Boolean>> callback);
}
