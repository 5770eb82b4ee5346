/*
 * Wires this node's monitoring as Spring beans. The shared pieces come first: one id generator,
 * the node id from mc.node.id, the node event bus and a cluster bus built on it, JPD clients
 * holding mc.jpd.token, and cluster properties. Each monitored aspect then gets a LocalMonitor
 * bean from the MonitorFactory of its own package, alongside a topology depositor, the Jersey
 * resources and the HTTP security chain. Spring gathers every LocalMonitor bean into the list the
 * debug resource receives. Monitoring starts only once the context is up, when the
 * ApplicationRunner submits a one-node Membership and then a JpdsChanged event on the node bus, in
 * that order.
 */
package org.jalrenor.mc;

import java.util.List;

import javax.sql.DataSource;

import org.glassfish.jersey.server.ResourceConfig;
import org.jalrenor.mc.clients.JpdClients;
import org.jalrenor.mc.environment.ClusterProperties;
import org.jalrenor.mc.events.JpdsChanged;
import org.jalrenor.mc.events.cluster.ClusterEventBus;
import org.jalrenor.mc.events.node.NodeEventBus;
import org.jalrenor.mc.jdbc.repositories.IdGenerator;
import org.jalrenor.mc.jdbc.repositories.JpdRepositoryFacade;
import org.jalrenor.mc.jdbc.repositories.JpdTopologyIssuesRepositoryFacade;
import org.jalrenor.mc.jdbc.repositories.JpdTopologyRepositoryFacade;
import org.jalrenor.mc.jdbc.repositories.MonitoringRawTopologyRepository;
import org.jalrenor.mc.monitoring.JpdTopologyDepositor;
import org.jalrenor.mc.monitoring.LocalMonitor;
import org.jalrenor.mc.monitoring.api.internal.SystemDebugMonitoringResource;
import org.jalrenor.mc.monitoring.api.pub.SystemConfigNotifyResource;
import org.jalrenor.mc.monitoring.model.Jpd;
import org.jalrenor.mc.monitoring.topology.MonitorFactory;
import org.jalrenor.mc.saas.JpdSaasRepository;
import org.jalrenor.mc.serversecurity.service.AuthorizationService;
import org.jalrenor.primitives.JpdIdSupplier;
import org.jalrenor.primitives.Membership;
import org.jalrenor.primitives.NodeId;
import org.jalrenor.primitives.NodeIdSupplier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.ApplicationRunner;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;
import org.springframework.security.config.Customizer;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.web.SecurityFilterChain;

import static org.jalrenor.mc.monitoring.utils.DurationConfigHelper.getDuration;

/**
 * Builds the monitors of this node, the REST API over them and its security.
 */
@Configuration
public class MonitoringConfiguration {

    /**
     * A single IdGenerator instance, injected into the JPD repository facade below and into every
     * monitor factory call that takes one.
     */
    @Bean
    IdGenerator idGenerator() {
        return new IdGenerator();
    }

    /**
     * The property string is read once at startup. The lambda calls NodeId.of on every get rather
     * than caching the result, so each caller gets a NodeId built from the same string.
     */
    @Bean
    NodeIdSupplier nodeIdSupplier(@Value("${mc.node.id}") String nodeId) {
        return () -> NodeId.of(nodeId);
    }

    @Bean
    NodeEventBus nodeEventBus() {
        return new NodeEventBus();
    }

    /**
     * The cluster bus is constructed around the node bus bean, so both share that one node bus
     * instance. Spring creates the node bus first because it is a parameter here.
     */
    @Bean
    ClusterEventBus clusterEventBus(NodeEventBus nodeEventBus) {
        return new ClusterEventBus(nodeEventBus);
    }

    /**
     * JpdClients receives the token from mc.jpd.token. JpdHttp sends the token it holds as a
     * Bearer Authorization header on each GET it issues.
     */
    @Bean
    JpdClients jpdClients(@Value("${mc.jpd.token}") String token) {
        return new JpdClients(token);
    }

    /**
     * Wraps the Spring Environment. Intervals such as monitoring.topology.polling are read from it
     * through getDuration, and the per-package factories below receive it whole.
     */
    @Bean
    ClusterProperties clusterProperties(Environment environment) {
        return new ClusterProperties(environment);
    }

    @Bean
    JpdSaasRepository jpdSaasRepository(DataSource dataSource) {
        return new JpdSaasRepository(dataSource);
    }

    /**
     * The home JPD: the registered JPD whose base URL is the local router.
     */
    @Bean
    JpdIdSupplier jpdIdSupplier(DataSource dataSource, IdGenerator idGenerator) {
        // The facade is created here, outside Spring, and captured by the lambda. Each get
        // re-reads all registered JPDs from the database, so a home JPD registered after startup
        // is still found, and the first one whose base URL isLocal wins. With none registered, get
        // throws IllegalStateException instead of returning null, so callers of the supplier see a
        // failure rather than a missing id.
        JpdRepositoryFacade jpdRepository = new JpdRepositoryFacade(dataSource, idGenerator);
        return () -> jpdRepository.findAll().stream()
                .filter(jpd -> jpd.getBaseUrl().isLocal())
                .map(Jpd::getJpdId)
                .findFirst()
                .orElseThrow(() -> new IllegalStateException("No home JPD is registered"));
    }

    @Bean
    AuthorizationService authorizationService() {
        return new AuthorizationService();
    }

    /**
     * The remote and local topology monitors take identical inputs, including the home-JPD
     * supplier and the SaaS repository. Only the MonitorFactory method called differs.
     */
    @Bean
    LocalMonitor remoteTopologyMonitor(DataSource dataSource, IdGenerator idGenerator, NodeIdSupplier nodeIdSupplier, JpdClients jpdClients,
                                       NodeEventBus nodeEventBus, ClusterProperties clusterProperties, JpdSaasRepository jpdSaasRepository,
                                       JpdIdSupplier jpdIdSupplier) {
        // The polling interval is turned into milliseconds here, so the factory gets a plain long.
        // For example, a configured duration of 30 seconds becomes 30000.
        return MonitorFactory.newRemoteTopologyMonitor(dataSource, idGenerator, nodeIdSupplier, jpdClients, nodeEventBus,
                getDuration(clusterProperties, "monitoring.topology.polling").toMillis(), jpdSaasRepository, jpdIdSupplier);
    }

    @Bean
    LocalMonitor localTopologyMonitor(DataSource dataSource, IdGenerator idGenerator, NodeIdSupplier nodeIdSupplier, JpdClients jpdClients,
                                      NodeEventBus nodeEventBus, ClusterProperties clusterProperties, JpdSaasRepository jpdSaasRepository,
                                      JpdIdSupplier jpdIdSupplier) {
        return MonitorFactory.newLocalTopologyMonitor(dataSource, idGenerator, nodeIdSupplier, jpdClients, nodeEventBus,
                getDuration(clusterProperties, "monitoring.topology.polling").toMillis(), jpdSaasRepository, jpdIdSupplier);
    }

    /**
     * The remaining monitors come from classes that share the simple name MonitorFactory, one per
     * package, so they are written fully qualified. Unlike the topology monitors, each receives
     * the whole ClusterProperties instead of a precomputed interval.
     */
    @Bean
    LocalMonitor edgeStatusMonitor(DataSource dataSource, IdGenerator idGenerator, NodeIdSupplier nodeIdSupplier, JpdClients jpdClients,
                                   NodeEventBus nodeEventBus, ClusterProperties clusterProperties) {
        return org.jalrenor.mc.monitoring.edgestatus.MonitorFactory.newLocalMonitor(dataSource, idGenerator, nodeIdSupplier, jpdClients, nodeEventBus, clusterProperties);
    }

    @Bean
    LocalMonitor customJpdUrlMonitor(DataSource dataSource, IdGenerator idGenerator, NodeIdSupplier nodeIdSupplier, JpdClients jpdClients,
                                     NodeEventBus nodeEventBus, ClusterProperties clusterProperties) {
        return org.jalrenor.mc.monitoring.customjpdurl.MonitorFactory.newLocalMonitor(dataSource, idGenerator, nodeIdSupplier, jpdClients, nodeEventBus, clusterProperties);
    }

    @Bean
    LocalMonitor licenseMonitor(DataSource dataSource, IdGenerator idGenerator, NodeIdSupplier nodeIdSupplier, JpdClients jpdClients,
                                NodeEventBus nodeEventBus, ClusterProperties clusterProperties) {
        return org.jalrenor.mc.monitoring.licenses.MonitorFactory.newLocalMonitor(dataSource, idGenerator, nodeIdSupplier, jpdClients, nodeEventBus, clusterProperties);
    }

    @Bean
    LocalMonitor platformSecurityMonitor(DataSource dataSource, IdGenerator idGenerator, NodeIdSupplier nodeIdSupplier, JpdClients jpdClients,
                                         ClusterProperties clusterProperties, NodeEventBus nodeEventBus, ClusterEventBus clusterEventBus) {
        // Platform security is one of only two monitors given the ClusterEventBus in addition to
        // the node bus; the proxy monitor is the other. Its factory also takes the cluster
        // properties before the node bus, unlike the others.
        return org.jalrenor.mc.monitoring.platformsecurity.MonitorFactory.newLocalMonitor(dataSource, idGenerator, nodeIdSupplier, jpdClients, clusterProperties, nodeEventBus, clusterEventBus);
    }

    @Bean
    LocalMonitor storageInfoMonitor(DataSource dataSource, IdGenerator idGenerator, NodeIdSupplier nodeIdSupplier, JpdClients jpdClients,
                                    NodeEventBus nodeEventBus, ClusterProperties clusterProperties) {
        return org.jalrenor.mc.monitoring.storage.MonitorFactory.newLocalMonitor(dataSource, idGenerator, nodeIdSupplier, jpdClients, nodeEventBus, clusterProperties);
    }

    @Bean
    LocalMonitor versionMonitor(DataSource dataSource, IdGenerator idGenerator, NodeIdSupplier nodeIdSupplier, JpdClients jpdClients,
                                NodeEventBus nodeEventBus, ClusterProperties clusterProperties) {
        return org.jalrenor.mc.monitoring.version.MonitorFactory.newLocalMonitor(dataSource, idGenerator, nodeIdSupplier, jpdClients, nodeEventBus, clusterProperties);
    }

    @Bean
    LocalMonitor pdnUsageMonitor(DataSource dataSource, IdGenerator idGenerator, NodeIdSupplier nodeIdSupplier, JpdClients jpdClients,
                                 NodeEventBus nodeEventBus, ClusterProperties clusterProperties) {
        return org.jalrenor.mc.monitoring.pdn.MonitorFactory.newLocalMonitor(dataSource, idGenerator, nodeIdSupplier, jpdClients, nodeEventBus, clusterProperties);
    }

    @Bean
    LocalMonitor replicationsMonitor(DataSource dataSource, IdGenerator idGenerator, NodeIdSupplier nodeIdSupplier, JpdClients jpdClients,
                                     NodeEventBus nodeEventBus, ClusterProperties clusterProperties) {
        return org.jalrenor.mc.monitoring.replication.MonitorFactory.newLocalMonitor(dataSource, idGenerator, nodeIdSupplier, jpdClients, nodeEventBus, clusterProperties);
    }

    @Bean
    LocalMonitor proxyMonitor(DataSource dataSource, IdGenerator idGenerator, NodeIdSupplier nodeIdSupplier, JpdClients jpdClients,
                              NodeEventBus nodeEventBus, ClusterEventBus clusterEventBus, ClusterProperties clusterProperties) {
        // The proxy factory takes both buses, with the node bus before the cluster bus and the
        // cluster properties last.
        return org.jalrenor.mc.monitoring.proxy.MonitorFactory.newLocalMonitor(dataSource, idGenerator, nodeIdSupplier, jpdClients, nodeEventBus, clusterEventBus, clusterProperties);
    }

    @Bean
    LocalMonitor lifecycleLinkMonitor(DataSource dataSource, IdGenerator idGenerator, NodeIdSupplier nodeIdSupplier, JpdClients jpdClients,
                                      NodeEventBus nodeEventBus, ClusterProperties clusterProperties) {
        return org.jalrenor.mc.monitoring.lifecycle.MonitorFactory.newLocalMonitor(dataSource, idGenerator, nodeIdSupplier, jpdClients, nodeEventBus, clusterProperties);
    }

    @Bean
    LocalMonitor entitlementMonitor(DataSource dataSource, IdGenerator idGenerator, NodeIdSupplier nodeIdSupplier, JpdClients jpdClients,
                                    NodeEventBus nodeEventBus, ClusterProperties clusterProperties) {
        return org.jalrenor.mc.monitoring.entitlement.MonitorFactory.newLocalMonitor(dataSource, idGenerator, nodeIdSupplier, jpdClients, nodeEventBus, clusterProperties);
    }

    @Bean
    JpdTopologyDepositor jpdTopologyDepositor(DataSource dataSource, NodeIdSupplier nodeIdSupplier, NodeEventBus nodeEventBus) {
        // nodeIdSupplier.get() is called once, here, so the depositor keeps the NodeId built at
        // bean creation. The depositor writes through three repository facades created on the same
        // DataSource, and it is given the node bus.
        return new JpdTopologyDepositor(nodeIdSupplier.get(), new JpdTopologyRepositoryFacade(dataSource),
                new MonitoringRawTopologyRepository(dataSource), new JpdTopologyIssuesRepositoryFacade(dataSource), nodeEventBus);
    }

    /**
     * Once every monitor exists, they learn this node's membership and read the registered JPDs.
     */
    @Bean
    ApplicationRunner startMonitoring(NodeEventBus nodeEventBus, NodeIdSupplier nodeIdSupplier) {
        // An ApplicationRunner runs only after the context has refreshed, so every monitor bean
        // above already exists when these events are submitted. The Membership lists only this
        // node's id, and JpdsChanged is submitted after it.
        return arguments -> {
            nodeEventBus.submit(Membership.of(List.of(nodeIdSupplier.get())));
            nodeEventBus.submit(new JpdsChanged());
        };
    }

    /**
     * Spring fills monitors with every LocalMonitor bean in the context, which includes each one
     * declared above. Both resources share the one AuthorizationService. The notify resource also
     * receives the cluster bus and the home-JPD supplier.
     */
    @Bean
    ResourceConfig jerseyConfig(List<LocalMonitor> monitors, ClusterEventBus clusterEventBus, JpdIdSupplier jpdIdSupplier,
                                AuthorizationService authorizationService) {
        ResourceConfig resourceConfig = new ResourceConfig();
        resourceConfig.register(new SystemDebugMonitoringResource(monitors, authorizationService));
        resourceConfig.register(new SystemConfigNotifyResource(clusterEventBus, jpdIdSupplier, authorizationService));
        return resourceConfig;
    }

    /**
     * HTTP Basic for every request, with the user of spring.security.user.* (stand-in for the platform's sign-in service).
     */
    @Bean
    SecurityFilterChain securityFilterChain(HttpSecurity http) throws Exception {
        // CSRF protection is off and no HTTP session is created, so every request must carry its
        // own Basic credentials. Any path, the Jersey resources included, requires an
        // authenticated user.
        return http
                .csrf(csrf -> csrf.disable())
                .sessionManagement(session -> session.sessionCreationPolicy(SessionCreationPolicy.STATELESS))
                .authorizeHttpRequests(requests -> requests.anyRequest().authenticated())
                .httpBasic(Customizer.withDefaults())
                .build();
    }
}
