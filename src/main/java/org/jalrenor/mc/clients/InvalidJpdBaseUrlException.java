package org.jalrenor.mc.clients;

/**
 * A JPD base URL that is not an absolute http(s) URL.
 */
public class InvalidJpdBaseUrlException extends Exception {

    public InvalidJpdBaseUrlException(String message) {
        super(message);
    }

    public InvalidJpdBaseUrlException(String message, Throwable cause) {
        super(message, cause);
    }
}
