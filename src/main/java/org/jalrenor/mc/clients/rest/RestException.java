package org.jalrenor.mc.clients.rest;

import lombok.Getter;

import org.jalrenor.primitives.ServiceType;

/**
 * A failed JPD call.
 */
public class RestException extends Exception {

    /**
     * The service whose API was called when a JFrog service answered (JSON body), else UNKNOWN.
     */
    @Getter
    private final ServiceType respondingServiceType;

    public RestException(String message, ServiceType respondingServiceType, Throwable cause) {
        super(message, cause);
        this.respondingServiceType = respondingServiceType;
    }
}
