/*
 * Exercises several repository facades on the real database: managed licences, licence issues,
 * topology, and lookup of a replication target by URL. Helpers insert rows directly with
 * JdbcTemplate and build the model objects the facades take, so each test sets up exactly the rows
 * it then reads back. Every test gets freshly emptied tables, which leaves the fixed JPD ids 1, 2
 * and 3 free to insert.
 */
package org.jalrenor.mc.jdbc.repositories;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.Instant;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.sql.DataSource;

import org.jalrenor.mc.TestDatabase;
import org.jalrenor.mc.clients.JpdBaseUrl;
import org.jalrenor.mc.monitoring.model.Jpd;
import org.jalrenor.mc.monitoring.model.JpdServiceNode;
import org.jalrenor.mc.monitoring.model.JpdTopology;
import org.jalrenor.primitives.JpdId;
import org.jalrenor.primitives.NodeId;
import org.jalrenor.primitives.ServiceId;
import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

class RepositoryFacadesTest {
    private final DataSource dataSource = TestDatabase.cleanDataSource();
    private final JdbcTemplate jdbc = new JdbcTemplate(dataSource);

    /**
     * The registration time exists only in the returned model; the inserted row leaves that column
     * to its default.
     */
    private Jpd jpd(long id, String name, String url) throws Exception {
        jdbc.update("INSERT INTO mc_jpd (jpd_id, jpd_name, url) VALUES (?, ?, ?)", id, name, url);
        return Jpd.builder().jpdId(JpdId.of(id)).baseUrl(JpdBaseUrl.create(url, false)).registrationTime(Instant.now()).build();
    }

    private void license(long jpdId, String hash, LocalDate validThrough) {
        jdbc.update("INSERT INTO mc_jpd_license (jpd_ref, license_hash, license_type, valid_through) VALUES (?, ?, 'ENTERPRISE', ?)",
                jpdId, hash, validThrough);
    }

    /**
     * JPD 1 is the JPD under test wherever issues are read back.
     */
    private List<String> issuesOfJpd1(String type) {
        return jdbc.queryForList("SELECT message FROM mc_jpd_issue WHERE jpd_id_ref = 1 AND issue_type = ?", String.class, type);
    }

    /**
     * All nodes share one node id, the ONLINE state and one version, so topologies differ only in
     * their service ids.
     */
    private static JpdTopology topology(Jpd jpd, String... serviceIds) {
        return JpdTopology.builder().jpd(jpd).serviceNodes(Stream.of(serviceIds)
                .map(id -> JpdServiceNode.builder().serviceId(ServiceId.of(id)).nodeId(NodeId.of("node"))
                        .state(JpdServiceNode.State.ONLINE).version("7.80.0").build())
                .collect(Collectors.toSet())).build();
    }

    @Test
    void managedLicencesFollowTheJpdAndRaiseBucketUsage() {
        // One bucket at usage 0 holding three managed licences: h1 free, h2 used by JPD-1 and h3
        // used by JPD-2.
        jdbc.update("INSERT INTO mc_bucket (id, max_of_usage) VALUES (1, 0)");
        jdbc.update("INSERT INTO mc_managed_license (license_hash, license_state, instance_name, bucket_id) VALUES "
                + "('h1', 'AVAILABLE', NULL, 1), ('h2', 'IN_USE', 'JPD-1', 1), ('h3', 'IN_USE', 'JPD-2', 1)");
        JpdManagedLicensesRepositoryFacade managed = new JpdManagedLicensesRepositoryFacade(dataSource);
        // concat_ws skips NULL, so a free licence reads as hash:state with no instance part.
        String states = "SELECT concat_ws(':', license_hash, license_state, instance_name) FROM mc_managed_license ORDER BY 1";

        // Reporting only h1 for JPD 1 assigns h1 to JPD-1 and frees h2, which it no longer
        // reports; h3 of the other instance is untouched, and with two licences in use
        // max_of_usage goes from 0 to 2.
        managed.updateManagedLicenses(JpdId.of(1), Set.of("h1"));
        assertEquals(List.of("h1:IN_USE:JPD-1", "h2:AVAILABLE", "h3:IN_USE:JPD-2"), jdbc.queryForList(states, String.class));
        assertEquals(2, jdbc.queryForObject("SELECT max_of_usage FROM mc_bucket", Integer.class));

        // An empty set frees h1 too, leaving only h3 in use, yet max_of_usage stays at 2.
        managed.updateManagedLicenses(JpdId.of(1), Set.of());
        assertEquals(List.of("h1:AVAILABLE", "h2:AVAILABLE", "h3:IN_USE:JPD-2"), jdbc.queryForList(states, String.class));
        assertEquals(2, jdbc.queryForObject("SELECT max_of_usage FROM mc_bucket", Integer.class));
    }

    @Test
    void licenceSharedWithAnotherJpdIsDuplicateUnlessSaas() throws Exception {
        JpdLicenseIssuesRepositoryFacade issues = new JpdLicenseIssuesRepositoryFacade(dataSource);
        Jpd self = jpd(1, "self", "http://a/");
        jpd(2, "other", "http://b/");
        // Both JPDs hold a licence with the same hash and no end date.
        license(1, "shared", null);
        license(2, "shared", null);

        // The issue message names the other JPD by its jpd_name.
        issues.replaceLicenseDuplicateIssues(self);
        assertEquals(List.of("License shared is duplicated; also assigned to JPD other"), issuesOfJpd1("LICENSE_DUPLICATE"));

        // Once JPD 1 is SaaS the same call leaves no duplicate issue, so a replace also removes
        // the issues it wrote before.
        jdbc.update("UPDATE mc_jpd SET saas = 1 WHERE jpd_id = 1");
        issues.replaceLicenseDuplicateIssues(self);
        assertEquals(List.of(), issuesOfJpd1("LICENSE_DUPLICATE"));
    }

    @Test
    void noLicenceThenExpiredLicence() throws Exception {
        JpdLicenseIssuesRepositoryFacade issues = new JpdLicenseIssuesRepositoryFacade(dataSource);
        Jpd self = jpd(1, "self", "http://a/");
        // A JPD with no licence row gets a NO_LICENSE issue with the message "No license".
        issues.replaceNoValidLicenseIssues(self);
        assertEquals(List.of("No license"), issuesOfJpd1("NO_LICENSE"));

        // One licence valid through yesterday and one through today: today still counts as valid,
        // so NO_LICENSE clears and only the older one is reported expired.
        license(1, "old", LocalDate.now().minusDays(1));
        license(1, "new", LocalDate.now());
        issues.replaceNoValidLicenseIssues(self);
        assertEquals(List.of(), issuesOfJpd1("NO_LICENSE"));
        assertEquals(List.of("License old is expired"), issuesOfJpd1("LICENSE_EXPIRED"));
    }

    @Test
    void existingServicesAreTheIncomingOnesRegisteredUnderOtherJpds() throws Exception {
        Jpd one = jpd(1, "one", "http://one/");
        JpdTopologyRepositoryFacade facade = new JpdTopologyRepositoryFacade(dataSource);
        // JPD 1 registers jfrt@mine; JPD 2 registers jfrt@theirs and jfxr@unrelated.
        facade.replace(topology(one, "jfrt@mine"));
        facade.replace(topology(jpd(2, "two", "http://two/"), "jfrt@theirs", "jfxr@unrelated"));

        // Of the incoming ids, jfrt@mine is JPD 1's own and jfxr@unrelated is not incoming, so
        // only jfrt@theirs comes back, keyed by the owning JPD's name.
        assertEquals(Map.of("two", Set.of(ServiceId.of("jfrt@theirs"))), facade.existingServices(topology(one, "jfrt@mine", "jfrt@theirs")));
    }

    @Test
    void replicationTargetFoundByUrlWithOrWithoutContextOrByCustomUrl() throws Exception {
        // JPD 1's base URL has a context path, JPD 2's has none, and JPD 3 also has a custom URL
        // in mc_custom_jpd_url.
        jpd(1, "context", "http://host:8082/artifactory/");
        jpd(2, "root", "http://other:8081/");
        jpd(3, "custom", "http://internal:8081/");
        jdbc.update("INSERT INTO mc_custom_jpd_url (jpd_id_ref, url) VALUES (3, 'https://public.example/')");
        MonitoringReplicationRepositoryFacade facade = new MonitoringReplicationRepositoryFacade(dataSource);

        // A repository URL under JPD 1's full base URL, context included, resolves to JPD 1.
        assertEquals(Optional.of(JpdId.of(1)), facade.findJpdByUrl("http://host:8082/artifactory/repo"));
        // JPD 2's base URL has no context, yet a repository URL with /artifactory/ on that host
        // and port still resolves to it.
        assertEquals(Optional.of(JpdId.of(2)), facade.findJpdByUrl("http://other:8081/artifactory/repo"));
        // Found through the custom URL rather than the registered one, with a trailing slash after
        // the repository name.
        assertEquals(Optional.of(JpdId.of(3)), facade.findJpdByUrl("https://public.example/artifactory/repo/"));
        // An unknown host gives an empty Optional rather than an exception.
        assertEquals(Optional.empty(), facade.findJpdByUrl("http://unknown:8082/artifactory/repo"));
    }
}
