/*
 * A JPD call refused as unauthorized or forbidden, carrying no cause.
 */
package org.jalrenor.mc.clients.rest;

import org.jalrenor.primitives.ServiceType;

/**
 * The JPD answered 401 or 403.
 */
public class ForbiddenException extends RestException {

    public ForbiddenException(String message, ServiceType respondingServiceType) {
        super(message, respondingServiceType, null);
    }
}
