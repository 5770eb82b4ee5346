/*
 * Runs the whole program against PostgreSQL and local HTTP servers, registers five JPDs by
 * inserting rows, and waits for the monitors to write what they polled. Two JpdStandIn servers on
 * fixed ports use the home and remote stubs. A third uses the remote stubs with another token, a
 * fourth answers 401 to everything, and one JPD points at port 1. Expected values are read from
 * the files under stubs. Asynchronous results are awaited with Awaitility.
 */
package org.jalrenor.mc;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpServer;
import org.jalrenor.mc.common.util.ObjectMappers;
import org.jalrenor.mc.events.JpdSecurityFlagsChange;
import org.jalrenor.mc.events.ProxyChanged;
import org.jalrenor.mc.events.node.NodeEventBus;
import org.awaitility.Awaitility;
import org.jalrenor.stubs.JpdStandIn;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.TestConfiguration;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.context.annotation.Bean;
import org.springframework.http.HttpStatus;
import org.springframework.jdbc.core.JdbcTemplate;

import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;

/**
 * The program as it runs: its monitors poll two JPD stand-ins (home on 8046, remote on 8182) and JPDs that fail,
 * fill the database, and answer the REST API.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "spring.datasource.url=jdbc:postgresql://localhost:5432/mc_test",
        "monitoring.topology.polling=200ms", "monitoring.edgeStatus.polling=200ms", "monitoring.license.polling=200ms",
        "monitoring.version.polling=200ms", "monitoring.storageInfo.polling=200ms", "monitoring.replication.polling=200ms",
        "monitoring.pdnUsage.polling=200ms", "monitoring.lifecycleLink.polling=200ms", "monitoring.entitlement.polling=200ms",
        // only the topology's immediate polls (and the notify API) make these poll again
        "monitoring.proxy.polling=1h", "monitoring.customJpdUrl.polling=1h", "monitoring.platformSecurity.polling=1h"})
class MonitoringApplicationTest {

    // Both fixed-port JpdStandIn servers are started with this token; the wrongToken server gets a
    // different one.
    private static final String TOKEN = "mc-stand-in-token";
    // The base path of the debug monitoring API. A monitor name, names, or a monitor name followed
    // by /stop, /start or /redistribute is appended to it.
    private static final String DEBUG = "/api/internal/v1/system/debug/monitoring/";
    private static final List<HttpServer> SERVERS = new CopyOnWriteArrayList<>();
    // Static because @BeforeAll and the helpers are static; it is set before the first register
    // call, which needs it.
    private static JdbcTemplate jdbc;
    private static long home;
    private static long remote;

    @Autowired
    private TestRestTemplate restTemplate;
    @Autowired
    private CopyOnWriteArrayList<Object> clusterEvents;

    // Subscribes the list to the two event classes the tests look for. NodeEventBus finds
    // subscribers by the event's exact class and delivers on its own thread, so the list must be
    // thread-safe and tests wait on it.
    @TestConfiguration
    static class ClusterEvents {
        @Bean
        CopyOnWriteArrayList<Object> clusterEvents(NodeEventBus nodeEventBus) {
            CopyOnWriteArrayList<Object> events = new CopyOnWriteArrayList<>();
            nodeEventBus.subscribe(ProxyChanged.class, events::add);
            nodeEventBus.subscribe(JpdSecurityFlagsChange.class, events::add);
            return events;
        }
    }

    @BeforeAll
    static void registerJpds() throws IOException {
        Awaitility.setDefaultTimeout(Duration.ofSeconds(30));
        SERVERS.add(JpdStandIn.start(Path.of("stubs/home"), 8046, TOKEN));
        SERVERS.add(JpdStandIn.start(Path.of("stubs/remote"), 8182, TOKEN));
        // Port 0 lets the system pick a free port; getAddress().getPort() reads it back so the URL
        // can be registered.
        HttpServer wrongToken = JpdStandIn.start(Path.of("stubs/remote"), 0, "another-token");
        // Every path gets 401 with no body (length -1).
        HttpServer notAJpd = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        notAJpd.createContext("/", exchange -> {
            exchange.sendResponseHeaders(401, -1);
            exchange.close();
        });
        notAJpd.start();
        SERVERS.addAll(List.of(wrongToken, notAJpd));
        jdbc = new JdbcTemplate(TestDatabase.cleanDataSource());
        home = register("http://localhost:8046/");
        remote = register("http://localhost:8182/");
        // Nothing in the test listens on port 1, so every poll of this JPD fails.
        long unreachable = register("http://localhost:1/");
        // failedTopologyPollsAreRecordedAsIssuesWithAnEmptyTopology expects this service row to be
        // gone once the failed poll stores an empty topology.
        jdbc.update("INSERT INTO mc_service (service_id, jpd_id_ref, service_type) VALUES ('jfrt@gone', ?, 'ARTIFACTORY')", unreachable);
        register("http://localhost:" + wrongToken.getAddress().getPort() + "/");
        register("http://localhost:" + notAJpd.getAddress().getPort() + "/");
    }

    @AfterAll
    static void stopJpds() {
        SERVERS.forEach(server -> server.stop(0));
    }

    // Uses the URL as both name and url and returns the generated jpd_id.
    private static long register(String url) {
        return jdbc.queryForObject("INSERT INTO mc_jpd (jpd_name, url, legacy, registration_time, saas)"
                + " VALUES (?, ?, false, now(), 0) RETURNING jpd_id", Long.class, url, url);
    }

    private static JsonNode stub(String file) throws IOException {
        return ObjectMappers.objectMapper().readTree(Files.readAllBytes(Path.of("stubs", file)));
    }

    private static List<String> strings(String sql, Object... args) {
        return jdbc.queryForList(sql, String.class, args);
    }

    // Retries the query until it returns at least one row, and fails after the 30-second default
    // set in registerJpds.
    private static void awaitRows(String sql, Object... args) {
        await().until(() -> !jdbc.queryForList(sql, args).isEmpty());
    }

    @Test
    void remoteTopologyIsStored() throws IOException {
        // The first service of the remote topology stub; the join checks that one of its node rows
        // belongs to the remote JPD.
        String serviceId = stub("remote/router/api/v1/topology/health").at("/services/0/service_id").asText();
        awaitRows("SELECT 1 FROM mc_service_node n JOIN mc_service s ON s.service_id = n.service_id_ref WHERE s.jpd_id_ref = ? AND s.service_id = ?", remote, serviceId);
        awaitRows("SELECT 1 FROM mc_topology WHERE jpd_id_ref = ?", remote);
        // The raw topology is stored as bytes. Its first service must have exactly these three
        // fields.
        JsonNode raw = ObjectMappers.objectMapper().readTree(jdbc.queryForObject("SELECT topology FROM mc_topology WHERE jpd_id_ref = ?", byte[].class, remote));
        assertThat(raw.at("/services/0").fieldNames()).toIterable().containsExactlyInAnyOrder("state", "service_id", "node_id");
    }

    @Test
    void homeTopologyIsStoredByTheFirstNode() throws IOException {
        JsonNode services = stub("home/router/api/v1/topology/health").get("services");
        // Waits until the home JPD has as many stored services as its stub lists, then checks the
        // first one by id.
        await().until(() -> strings("SELECT service_id FROM mc_service WHERE jpd_id_ref = ?", home).size() == services.size());
        assertThat(strings("SELECT service_id FROM mc_service WHERE jpd_id_ref = ?", home)).contains(services.get(0).get("service_id").asText());
    }

    @Test
    void failedTopologyPollsAreRecordedAsIssuesWithAnEmptyTopology() {
        // Waits for issues from the three failing JPDs and ignores licence issues while waiting.
        // The next assertion runs over all rows, so no licence issue may be present at that point.
        await().until(() -> strings("SELECT issue_type FROM mc_jpd_issue WHERE issue_type NOT LIKE 'LICENSE%'").size() == 3);
        assertThat(strings("SELECT issue_type FROM mc_jpd_issue")).containsExactlyInAnyOrder("UNREACHABLE_JPD", "UNAUTHORIZED_JPD", "NOT_A_JPD");
        // Every message must name mc-node-1, the node the license monitor's membership lists.
        assertThat(strings("SELECT message FROM mc_jpd_issue")).allMatch(message -> message.endsWith("Reported by node with id: mc-node-1"));
        // The failed poll of the unreachable JPD must have deleted the service inserted in
        // registerJpds.
        assertThat(strings("SELECT service_id FROM mc_service WHERE service_id = 'jfrt@gone'")).isEmpty();
    }

    @Test
    void licensesAreStored() throws IOException {
        String hash = stub("home/artifactory/api/system/licenses").at("/licenses/0/licenseHash").asText();
        awaitRows("SELECT 1 FROM mc_jpd_license WHERE jpd_ref = ? AND license_hash = ? AND license_type = 'ENTERPRISE_PLUS'", home, hash);
    }

    @Test
    void versionIsStored() throws IOException {
        awaitRows("SELECT 1 FROM mc_jpd_version WHERE jpd_id_ref = ? AND jpd_version = ?", remote, stub("remote/artifactory/api/system/version").get("version").asText());
    }

    @Test
    void storageInfoIsStored() throws IOException {
        awaitRows("SELECT 1 FROM mc_jpd_storage WHERE jpd_id_ref = ? AND used_space = ?", home, stub("home/artifactory/api/storageinfo").at("/fileStoreSummary/usedSpace").asText());
    }

    @Test
    void customBaseUrlIsStored() throws IOException {
        // The baseUrl stub is plain text, not JSON, so it is read as a string and trimmed of
        // whitespace such as a trailing newline.
        String url = Files.readString(Path.of("stubs/home/artifactory/api/system/configuration/baseUrl")).trim();
        awaitRows("SELECT 1 FROM mc_custom_jpd_url WHERE jpd_id_ref = ? AND url = ?", home, url);
    }

    @Test
    void entitlementsAreStored() throws IOException {
        awaitRows("SELECT 1 FROM mc_jpd_entitlement WHERE jpd_id_ref = ? AND entitlement = ?", home, stub("home/jfconnect/api/v1/entitlements").at("/entitlements/0").asText());
    }

    @Test
    void lifecycleLinkIsStored() throws IOException {
        JsonNode link = stub("home/artifactory/api/lifecycle/link");
        awaitRows("SELECT 1 FROM mc_jpd_lifecycle_link WHERE jpd_id_ref = ? AND storage_type = ? AND cold_link_service_id = ?",
                home, link.get("storageType").asText(), link.get("serviceId").asText());
    }

    @Test
    void pdnUsageFromTheTrackerIsStored() throws IOException {
        JsonNode usage = stub("home/tracker/api/v1/pdn/usage");
        // Checks one row in each of the total, month and year tables. The matches use the first
        // month's month and the first year's year.
        awaitRows("SELECT 1 FROM mc_jpd_pdn_usage WHERE jpd_id_ref = ? AND download_size = ?", home, usage.get("downloadSize").asLong());
        awaitRows("SELECT 1 FROM mc_jpd_pdn_usage_month WHERE jpd_id_ref = ? AND collect_month = ?", home, usage.at("/months/0/month").asInt());
        awaitRows("SELECT 1 FROM mc_jpd_pdn_usage_year WHERE jpd_id_ref = ? AND collect_year = ?", home, usage.at("/years/0/year").asInt());
    }

    @Test
    void edgeStatusIsStored() throws IOException {
        // custom_data must equal the file's bytes exactly.
        awaitRows("SELECT 1 FROM mc_jpd_edge_status WHERE jpd_id_ref = ? AND custom_data = ?", home, Files.readAllBytes(Path.of("stubs/home/replicator/api/v1/edge/status")));
    }

    @Test
    void replicationsAreStoredWithTheirTargetJpdAndJobs() {
        // A replication from home whose target resolved to the remote JPD, for libs-release-local,
        // with at least one job row joined to it.
        awaitRows("SELECT 1 FROM mc_replication r JOIN mc_replication_job j ON j.replication_ref = r.id"
                + " WHERE r.source_jpd = ? AND r.target_jpd = ? AND r.repo_key = 'libs-release-local'", home, remote);
        awaitRows("SELECT 1 FROM mc_replication WHERE source_jpd = ? AND replication_type = 'PULL'", home);
    }

    @Test
    void proxyOfTheHomeJpdIsStoredAndAnnounced() throws IOException {
        // The proxies stub is a JSON array; the key of its first entry must be stored.
        awaitRows("SELECT 1 FROM mc_proxy WHERE proxy_key = ?", stub("home/artifactory/api/proxies").at("/0/key").asText());
        await().until(() -> clusterEvents.contains(ProxyChanged.INSTANCE));
    }

    @Test
    void platformSecurityFlagsOfTheHomeJpdAreAnnounced() throws IOException {
        // JpdSecurityFlagsChange is a value class, so contains compares the flag maps by equality.
        Map<String, Boolean> flags = ObjectMappers.objectMapper().convertValue(stub("home/access/api/v1/system/security/flags"), Map.class);
        await().until(() -> clusterEvents.contains(new JpdSecurityFlagsChange(flags)));
    }

    private TestRestTemplate admin() {
        return restTemplate.withBasicAuth("admin", "password");
    }

    @Test
    void debugApiListsAndShowsTheMonitors() {
        // All thirteen monitor names in alphabetical order. isEqualTo makes the order part of the
        // check.
        List<String> names = List.of("customJpdUrl", "edgeStatus", "entitlement", "license", "lifecycleLink", "localTopology",
                "pdnUsage", "platformSecurity", "proxy", "remoteTopology", "replications", "storageInfo", "version");
        assertThat(admin().getForObject(DEBUG + "names", List.class)).isEqualTo(names);
        assertThat(admin().getForObject(DEBUG, Map.class)).containsOnlyKeys(names);
        assertThat(admin().getForObject(DEBUG + "license", Map.class)).containsEntry("membership", List.of("mc-node-1"));
        // An unknown monitor gives 404, and a call without basic auth gives 401.
        assertThat(admin().getForEntity(DEBUG + "nothing", String.class).getStatusCode()).isEqualTo(HttpStatus.NOT_FOUND);
        assertThat(restTemplate.getForEntity(DEBUG + "names", String.class).getStatusCode()).isEqualTo(HttpStatus.UNAUTHORIZED);
    }

    @Test
    void debugApiStopsRedistributesAndStartsAMonitor() {
        // Stopping answers 204 and leaves the thread not alive. A redistribute asked for while
        // stopped stays pending until start; the running monitor then clears needsRedistribute.
        assertThat(admin().postForEntity(DEBUG + "storageInfo/stop", null, Void.class).getStatusCode()).isEqualTo(HttpStatus.NO_CONTENT);
        assertThat(admin().getForObject(DEBUG + "storageInfo", JsonNode.class).at("/thread/alive").asBoolean()).isFalse();
        admin().postForEntity(DEBUG + "storageInfo/redistribute", null, Void.class);
        assertThat(admin().getForObject(DEBUG + "storageInfo", JsonNode.class).get("needsRedistribute").asBoolean()).isTrue();
        admin().postForEntity(DEBUG + "storageInfo/start", null, Void.class);
        await().until(() -> !admin().getForObject(DEBUG + "storageInfo", JsonNode.class).get("needsRedistribute").asBoolean());
    }

    @Test
    void notifyApiPollsTheHomeJpdAgain() {
        // Waits until the proxy monitor has polled the home JPD once, as ProxyChanged shows.
        await().until(() -> clusterEvents.contains(ProxyChanged.INSTANCE));
        // Maps each notification name to the monitor it should wake. These monitors poll hourly
        // here, so a home JPD response time later than the notification comes from the notify
        // call. ignoreExceptions keeps waiting while the entry is missing or is not a parseable
        // Instant.
        Map.of("proxy", "proxy", "baseUrl", "customJpdUrl", "security", "platformSecurity").forEach((notification, monitor) -> {
            Instant notified = Instant.now();
            assertThat(admin().postForEntity("/api/v1/system/config/notify/" + notification, null, Void.class).getStatusCode()).isEqualTo(HttpStatus.NO_CONTENT);
            await().ignoreExceptions().until(() -> Instant.parse(admin().getForObject(DEBUG + monitor, JsonNode.class)
                    .at("/monitor/lastResponseTimes/JPD-" + home).asText()).isAfter(notified));
        });
    }
}
