package org.jalrenor.mc.clients.rest;

import org.jalrenor.primitives.ServiceType;

/**
 * The JPD could not be reached (connection refused, timeout…) or answered 404.
 */
public class UnreachableException extends RestException {

    private final boolean notFound;

    public UnreachableException(String message, ServiceType respondingServiceType, boolean notFound, Throwable cause) {
        super(message, respondingServiceType, cause);
        this.notFound = notFound;
    }

    public boolean is404() {
        return notFound;
    }
}
