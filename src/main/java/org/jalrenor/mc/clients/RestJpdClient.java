/*
 * Implements each JPD call as a lambda or anonymous client that GETs a path under the JPD's base
 * URL through the shared JpdHttp and parses the body with one ObjectMapper. Most calls either
 * unwrap one named field with field or read the whole body with json. Both reject a missing or
 * null result with an IOException, which JpdHttp turns into a RestException. Each accessor returns
 * a new client object, and nothing is sent until that client is called with a callback.
 * Replications fans out: three requests run at once and are combined before the callback runs.
 */
package org.jalrenor.mc.clients;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import lombok.RequiredArgsConstructor;

import org.jalrenor.mc.clients.config.ConfigClient;
import org.jalrenor.mc.clients.edgestatus.EdgeStatus;
import org.jalrenor.mc.clients.edgestatus.EdgeStatusClient;
import org.jalrenor.mc.clients.entitlement.EntitlementClient;
import org.jalrenor.mc.clients.license.License;
import org.jalrenor.mc.clients.license.LicenseClient;
import org.jalrenor.mc.clients.lifecycle.LifecycleLinkClient;
import org.jalrenor.mc.clients.lifecycle.LifecycleLinkResult;
import org.jalrenor.mc.clients.pdn.PdnUsageClient;
import org.jalrenor.mc.clients.pdn.PdnUsageReport;
import org.jalrenor.mc.clients.proxy.Proxy;
import org.jalrenor.mc.clients.proxy.ProxyClient;
import org.jalrenor.mc.clients.replication.ReplicationClient;
import org.jalrenor.mc.clients.replication.ReplicationJobResponse;
import org.jalrenor.mc.clients.replication.ReplicationResponse;
import org.jalrenor.mc.clients.replication.ReplicationResponseDetails;
import org.jalrenor.mc.clients.replication.RepositoryResponse;
import org.jalrenor.mc.clients.rest.RestCallback;
import org.jalrenor.mc.clients.storage.StorageClient;
import org.jalrenor.mc.clients.storage.StorageInfo;
import org.jalrenor.mc.clients.topology.Service;
import org.jalrenor.mc.clients.topology.Topology;
import org.jalrenor.mc.clients.topology.TopologyClient;
import org.jalrenor.mc.clients.version.VersionClient;
import org.jalrenor.mc.common.util.ObjectMappers;
import org.jalrenor.primitives.Version;

/**
 * The REST client of one JPD: each call is a GET under the JPD's base URL.
 */
@RequiredArgsConstructor
class RestJpdClient implements JpdClient, LocalJpdClient {

    private static final ObjectMapper MAPPER = ObjectMappers.objectMapper();

    private final JpdHttp http;
    private final JpdBaseUrl baseUrl;

    @Override
    public TopologyClient topology() {
        // The topology keeps the parsed services list and also the raw body bytes.
        return callback -> http.get(baseUrl, "router/api/v1/topology/health",
                body -> Topology.builder()
                        .services(field(body, "services", new TypeReference<List<Service>>() { }))
                        .raw(body)
                        .build(),
                callback);
    }

    @Override
    public LicenseClient license() {
        return callback -> http.get(baseUrl, "artifactory/api/system/licenses",
                body -> field(body, "licenses", new TypeReference<List<License>>() { }), callback);
    }

    @Override
    public VersionClient version() {
        // The string field "version" is wrapped in a Version. A missing or null field fails the
        // call instead of giving null.
        return callback -> http.get(baseUrl, "artifactory/api/system/version",
                body -> new Version(field(body, "version", new TypeReference<String>() { })), callback);
    }

    @Override
    public StorageClient storage() {
        return callback -> http.get(baseUrl, "artifactory/api/storageinfo",
                body -> field(body, "fileStoreSummary", new TypeReference<StorageInfo>() { }), callback);
    }

    @Override
    public ConfigClient config() {
        return new ConfigClient() {
            @Override
            public void getCustomBaseUrl(RestCallback<URL> callback) {
                http.get(baseUrl, "artifactory/api/system/configuration/baseUrl", RestJpdClient::url, callback);
            }

            @Override
            public void getPlatformSecurityFlags(RestCallback<Map<String, Boolean>> callback) {
                // The whole body is read as a map from flag name to boolean.
                http.get(baseUrl, "access/api/v1/system/security/flags",
                        body -> json(body, new TypeReference<Map<String, Boolean>>() { }), callback);
            }
        };
    }

    @Override
    public ProxyClient proxy() {
        // Only the first proxy marked default is kept. When none is marked, the callback gets an
        // empty Optional rather than an error.
        return callback -> http.get(baseUrl, "artifactory/api/proxies",
                body -> json(body, new TypeReference<List<Proxy>>() { }).stream().filter(Proxy::isDefaultProxy).findFirst(),
                callback);
    }

    @Override
    public EdgeStatusClient edgeStatus() {
        // The body is not parsed: EdgeStatus keeps the raw bytes, so any 2xx body, even an empty
        // one, succeeds.
        return callback -> http.get(baseUrl, "replicator/api/v1/edge/status", EdgeStatus::new, callback);
    }

    @Override
    public PdnUsageClient pdnUsage() {
        // The replicator and tracker variants differ only in path. The path's first segment also
        // decides which service an error is attributed to.
        return pdnUsage("replicator/api/v1/pdn/usage");
    }

    @Override
    public PdnUsageClient trackerPdnUsageClient() {
        return pdnUsage("tracker/api/v1/pdn/usage");
    }

    @Override
    public LifecycleLinkClient lifecycleLink() {
        return callback -> http.get(baseUrl, "artifactory/api/lifecycle/link",
                body -> json(body, new TypeReference<LifecycleLinkResult>() { }), callback);
    }

    @Override
    public EntitlementClient entitlement() {
        return callback -> http.get(baseUrl, "jfconnect/api/v1/entitlements",
                body -> field(body, "entitlements", new TypeReference<Set<String>>() { }), callback);
    }

    @Override
    public ReplicationClient replications() {
        // sinceMillis is a look-back window. For example, with sinceMillis 3600000 and the clock
        // at T, jobs started after T − 3600000 ms are requested. The three fetches start together,
        // and thenCombine waits for all of them. If any fails, the combined future fails, so the
        // callback gets one onError and never partial details.
        return (callback, sinceMillis) -> {
            long startedAfter = System.currentTimeMillis() - sinceMillis;
            CompletableFuture<List<ReplicationResponse>> replications = http.fetch(baseUrl, "artifactory/api/replications",
                    body -> json(body, new TypeReference<List<ReplicationResponse>>() { }));
            CompletableFuture<List<RepositoryResponse>> remoteRepositories = http.fetch(baseUrl, "artifactory/api/repositories?type=remote",
                    body -> json(body, new TypeReference<List<RepositoryResponse>>() { }));
            CompletableFuture<List<ReplicationJobResponse>> jobs = http.fetch(baseUrl, "artifactory/api/replications/jobs?startedAfter=" + startedAfter,
                    body -> json(body, new TypeReference<List<ReplicationJobResponse>>() { }));
            JpdHttp.complete(replications
                    .thenCombine(remoteRepositories, (r, repositories) -> ReplicationResponseDetails.builder()
                            .replications(r)
                            .remoteRepositories(repositories))
                    .thenCombine(jobs, (details, j) -> details.jobs(j).build()), callback);
        };
    }

    private PdnUsageClient pdnUsage(String path) {
        return callback -> http.get(baseUrl, path, body -> json(body, new TypeReference<PdnUsageReport>() { }), callback);
    }

    /**
     * The custom base URL is plain text; none configured is an empty answer.
     */
    private static URL url(byte[] body) throws MalformedURLException {
        // A blank body means no custom URL is set and yields null, which the callback receives as
        // a success. Otherwise the trimmed text must be an absolute URL, or URI.create or toURL
        // throws and the call fails.
        String text = new String(body, StandardCharsets.UTF_8).trim();
        return text.isEmpty() ? null : URI.create(text).toURL();
    }

    private static <T> T json(byte[] body, TypeReference<T> type) throws IOException {
        // readValue returns null for a JSON literal null, and that is turned into an error so json
        // never returns null.
        T value = MAPPER.readValue(body, type);
        if (value == null) {
            throw new IOException("The answer is null");
        }
        return value;
    }

    private static <T> T field(byte[] body, String name, TypeReference<T> type) throws IOException {
        // A missing field fails the same way as a null one: both "{}" and "{\"licenses\": null}"
        // give "No 'licenses' in the answer". The field node alone is then bound to the target
        // type.
        JsonNode node = MAPPER.readTree(body).get(name);
        if (node == null || node.isNull()) {
            throw new IOException("No '" + name + "' in the answer");
        }
        return MAPPER.readerFor(type).readValue(node);
    }
}
