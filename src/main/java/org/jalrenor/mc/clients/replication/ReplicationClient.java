package org.jalrenor.mc.clients.replication;

import org.jalrenor.mc.clients.rest.RestCallback;

@FunctionalInterface
public interface ReplicationClient {

    /**
     * The replications of a JPD's Artifactory, its remote repositories and the replication jobs started
     * in the last {@code sinceMillis} milliseconds; one failed request fails the call.
     */
    void details(RestCallback<ReplicationResponseDetails> callback, long sinceMillis);
}
