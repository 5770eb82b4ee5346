package org.jalrenor.mc.clients.rest;

import javax.annotation.Nonnull;

/**
 * Receives the outcome of one asynchronous JPD call: exactly one of the two methods is called, once.
 */
public interface RestCallback<T> {

    void onSuccess(@Nonnull T object);

    void onError(@Nonnull RestException restException);
}
