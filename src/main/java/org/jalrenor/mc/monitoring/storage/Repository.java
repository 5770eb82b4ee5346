/*
 * Persistence contract the storage Publisher uses to replace the StorageInfo kept for a JpdId.
 */
package org.jalrenor.mc.monitoring.storage;

import org.jalrenor.mc.clients.storage.StorageInfo;
import org.jalrenor.primitives.JpdId;

public interface Repository {

    void replace(final JpdId jpdId, final StorageInfo storageInfo);
}
