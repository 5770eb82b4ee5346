/*
 * Drives JpdTopologyDepositor through a NodeEventBus: the test submits a topology of the home JPD
 * and records the Membership and LocalPollingTrigger events the depositor publishes back on the
 * same bus. The depositor runs as node mc-node-1, and the topology also lists the other node
 * mc-node-0, whose state changes between the two rounds. In round one the membership holds both
 * nodes and nothing is written to mc_service; in round two mc-node-0 is offline, the membership
 * holds only mc-node-1 and the services are written. Each round publishes one membership followed
 * by eight polling triggers.
 */
package org.jalrenor.mc.monitoring;

import java.time.Instant;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sql.DataSource;

import org.jalrenor.mc.TestDatabase;
import org.jalrenor.mc.clients.JpdBaseUrl;
import org.jalrenor.mc.events.LocalPollingTrigger;
import org.jalrenor.mc.events.node.NodeEventBus;
import org.jalrenor.mc.jdbc.repositories.JpdTopologyIssuesRepositoryFacade;
import org.jalrenor.mc.jdbc.repositories.JpdTopologyRepositoryFacade;
import org.jalrenor.mc.jdbc.repositories.MonitoringRawTopologyRepository;
import org.jalrenor.mc.monitoring.model.Jpd;
import org.jalrenor.mc.monitoring.model.JpdServiceNode;
import org.jalrenor.mc.monitoring.model.JpdTopology;
import org.jalrenor.primitives.JpdId;
import org.jalrenor.primitives.Membership;
import org.jalrenor.primitives.NodeId;
import org.jalrenor.primitives.ServiceId;
import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;

class JpdTopologyDepositorTest {

    @Test
    void homeTopologyIsWrittenByTheFirstOnlineNodeAndTriggersImmediatePolls() throws Exception {
        DataSource dataSource = TestDatabase.cleanDataSource();
        JdbcTemplate jdbc = new JdbcTemplate(dataSource);
        // Inserted with the same URL as the Jpd model built below, so the row and the model
        // describe one JPD.
        Long homeId = jdbc.queryForObject("INSERT INTO mc_jpd (jpd_name, url, legacy, registration_time, saas)"
                + " VALUES ('home', 'http://localhost:8046/', false, now(), 0) RETURNING jpd_id", Long.class);
        NodeEventBus nodeEventBus = new NodeEventBus();
        // CopyOnWriteArrayList lets the bus append while the test thread reads, and Awaitility
        // below waits for the expected count.
        List<Object> events = new CopyOnWriteArrayList<>();
        nodeEventBus.subscribe(Membership.class, events::add);
        nodeEventBus.subscribe(LocalPollingTrigger.class, events::add);
        // No reference is kept; once constructed, the depositor reacts to submissions on the bus
        // by itself.
        new JpdTopologyDepositor(NodeId.of("mc-node-1"), new JpdTopologyRepositoryFacade(dataSource),
                new MonitoringRawTopologyRepository(dataSource), new JpdTopologyIssuesRepositoryFacade(dataSource), nodeEventBus);
        Jpd home = Jpd.builder().jpdId(JpdId.of(homeId)).baseUrl(JpdBaseUrl.create("http://localhost:8046/", false))
                .registrationTime(Instant.now()).build();

        // Round one: mc-node-0 is online, so the membership lists it ahead of mc-node-1.
        nodeEventBus.submit(topology(home, JpdServiceNode.State.ONLINE));
        Membership withOtherNode = Membership.of(List.of(NodeId.of("mc-node-0"), NodeId.of("mc-node-1")));
        // Nine events means one Membership followed by eight triggers, one per monitor; the
        // triggers' order among themselves is not fixed.
        await().until(() -> events.size() == 9);
        assertThat(events).first().isEqualTo(withOtherNode);
        assertThat(events.stream().skip(1).map(event -> ((LocalPollingTrigger) event).getMonitorName())).containsExactlyInAnyOrder(
                "proxy", "customJpdUrl", "license", "platformSecurity", "version", "storageInfo", "lifecycleLink", "entitlement");
        // No services are written while mc-node-1 shares the membership with mc-node-0 listed
        // first.
        assertThat(jdbc.queryForObject("SELECT count(*) FROM mc_service", Integer.class)).isZero();

        // Round two: with mc-node-0 offline, events 10 to 18 are a membership of mc-node-1 alone
        // and another eight triggers, and both services of the topology reach mc_service.
        nodeEventBus.submit(topology(home, JpdServiceNode.State.OFFLINE));
        await().until(() -> events.size() == 18);
        assertThat(events.get(9)).isEqualTo(Membership.of(List.of(NodeId.of("mc-node-1"))));
        assertThat(jdbc.queryForList("SELECT service_id FROM mc_service", String.class)).containsExactlyInAnyOrder("jfrt@home", "jfmc@other");
    }

    /**
     * Only the second node's state varies; the Artifactory node is always ONLINE.
     */
    private static JpdTopology topology(Jpd jpd, JpdServiceNode.State otherNodeState) {
        return JpdTopology.builder().jpd(jpd).serviceNodes(Set.of(
                JpdServiceNode.builder().serviceId(ServiceId.of("jfrt@home")).nodeId(NodeId.of("art-1")).state(JpdServiceNode.State.ONLINE).build(),
                JpdServiceNode.builder().serviceId(ServiceId.of("jfmc@other")).nodeId(NodeId.of("mc-node-0")).state(otherNodeState).build()))
                .build();
    }
}
