/*
 * Validates and normalises a JPD base URL. create trims the input, appends '/' if it is missing,
 * and accepts the result only as an http or https URI with a host and no query or fragment. The
 * private constructor means instances come only from create or local. isLocal compares the stored
 * string with LOCAL_URL exactly, and toString returns that string, so a relative API path can be
 * appended directly.
 */
package org.jalrenor.mc.clients;

import java.net.URI;
import java.net.URISyntaxException;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Value;

/**
 * The base URL of a JPD, always ending with '/'.
 */
@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class JpdBaseUrl {

    /**
     * The home JPD, which MC reaches through the platform router on its own host.
     */
    public static final String LOCAL_URL = "http://localhost:8046/";

    String url;
    /**
     * Stored as given; create does not check it.
     */
    boolean legacy;

    public static JpdBaseUrl create(String url, boolean legacy) throws InvalidJpdBaseUrlException {
        if (url == null || url.isBlank()) {
            throw new InvalidJpdBaseUrlException("A JPD base URL is required");
        }
        // For example, input with surrounding spaces and no final slash is trimmed and gets '/'
        // appended. Input that already ends with '/' is only trimmed.
        String normalised = url.trim().endsWith("/") ? url.trim() : url.trim() + "/";
        URI uri;
        try {
            uri = new URI(normalised);
        } catch (URISyntaxException e) {
            throw new InvalidJpdBaseUrlException("Invalid JPD base URL: " + url, e);
        }
        boolean http = "http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme());
        // The scheme check ignores case. A relative URL has no host and is rejected.
        if (!http || uri.getHost() == null || uri.getRawQuery() != null || uri.getRawFragment() != null) {
            throw new InvalidJpdBaseUrlException("Not an absolute http(s) JPD base URL: " + url);
        }
        return new JpdBaseUrl(normalised, legacy);
    }

    static JpdBaseUrl local() {
        return new JpdBaseUrl(LOCAL_URL, false);
    }

    public boolean isLocal() {
        // An exact string match: a URL differing in case or in port is not local.
        return LOCAL_URL.equals(url);
    }

    @Override
    public String toString() {
        return url;
    }
}
