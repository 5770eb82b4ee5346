/*
 * What ReplicationClient.details passes on: a JPD's replications, remote repositories and recent
 * replication jobs.
 */
package org.jalrenor.mc.clients.replication;

import java.util.List;

import lombok.Builder;
import lombok.Value;

@Value
@Builder
public class ReplicationResponseDetails {
    List<ReplicationResponse> replications;
    List<RepositoryResponse> remoteRepositories;
    List<ReplicationJobResponse> jobs;
}
