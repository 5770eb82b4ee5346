/*
 * Accepts admin notifications that part of the platform configuration changed, and turns each one
 * into a LocalPollingTrigger submitted on the cluster event bus. Each endpoint checks assertAdmin
 * against the current Spring Security authentication and logs at debug level. It then submits a
 * trigger that carries a monitor key and the local JPD id.
 */
package org.jalrenor.mc.monitoring.api.pub;

import jakarta.inject.Inject;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;

import lombok.extern.slf4j.Slf4j;

import org.jalrenor.mc.events.LocalPollingTrigger;
import org.jalrenor.mc.events.cluster.ClusterEventBus;
import org.jalrenor.mc.serversecurity.service.AuthorizationService;
import org.jalrenor.primitives.JpdIdSupplier;

import static jakarta.ws.rs.core.MediaType.APPLICATION_JSON;
import static org.springframework.security.core.context.SecurityContextHolder.getContext;

@Slf4j
@Consumes(APPLICATION_JSON)
@Produces(APPLICATION_JSON)
@Path("{version:v1}/system/config/notify")
public class SystemConfigNotifyResource {
    private final ClusterEventBus clusterEventBus;
    private final JpdIdSupplier localJpdIdSupplier;
    private final AuthorizationService authorizationService;

    @Inject
    public SystemConfigNotifyResource(ClusterEventBus clusterEventBus,
                                      JpdIdSupplier localJpdIdSupplier,
                                      AuthorizationService authorizationService) {
        this.clusterEventBus = clusterEventBus;
        this.localJpdIdSupplier = localJpdIdSupplier;
        this.authorizationService = authorizationService;
    }

    @POST
    @Path("proxy")
    public void notifyProxy() {
        // These endpoints use assertAdmin, while the internal debug endpoints use
        // assertServiceAdmin.
        authorizationService.assertAdmin(getContext().getAuthentication());
        log.debug("Received notification: Proxy list");
        // The JPD id is read from the supplier on every call, not once at construction.
        clusterEventBus.submit(new LocalPollingTrigger("proxy", localJpdIdSupplier.get()));
    }

    @POST
    @Path("baseUrl")
    public void notifyBaseUrl() {
        authorizationService.assertAdmin(getContext().getAuthentication());
        log.debug("Received notification: Platform base URL");
        // This key equals MonitorFactory.CUSTOM_JPD_URL_MONITOR_NAME, the name given to the custom
        // JPD URL monitor, but it is written out as a literal here.
        clusterEventBus.submit(new LocalPollingTrigger("customJpdUrl", localJpdIdSupplier.get()));
    }

    @POST
    @Path("security")
    public void notifySecurity() {
        authorizationService.assertAdmin(getContext().getAuthentication());
        log.debug("Received notification: Platform security");
        clusterEventBus.submit(new LocalPollingTrigger("platformSecurity", localJpdIdSupplier.get()));
    }
}
