/*
 * The full client of a JPD: the base calls plus topology, licences, version, storage, edge status
 * and replications. Each accessor returns its own per-call client object.
 */
package org.jalrenor.mc.clients;

import org.jalrenor.mc.clients.edgestatus.EdgeStatusClient;
import org.jalrenor.mc.clients.license.LicenseClient;
import org.jalrenor.mc.clients.replication.ReplicationClient;
import org.jalrenor.mc.clients.storage.StorageClient;
import org.jalrenor.mc.clients.topology.TopologyClient;
import org.jalrenor.mc.clients.version.VersionClient;

public interface JpdClient extends BaseJpdClient {

    TopologyClient topology();

    LicenseClient license();

    VersionClient version();

    StorageClient storage();

    EdgeStatusClient edgeStatus();

    ReplicationClient replications();
}
