/*
 * Asks a JPD for its storage information through a RestCallback.
 */
package org.jalrenor.mc.clients.storage;

import org.jalrenor.mc.clients.rest.RestCallback;

@FunctionalInterface
public interface StorageClient {

    void getStorageInfo(RestCallback<StorageInfo> callback);
}
