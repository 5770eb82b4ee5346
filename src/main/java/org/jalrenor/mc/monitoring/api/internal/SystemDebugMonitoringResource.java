/*
 * Exposes internal JSON endpoints that let a service administrator list the injected local
 * monitors, read their debug status, and stop, start or trigger redistribution on one monitor by
 * name. Every endpoint first passes the authentication from the Spring Security context to
 * assertServiceAdmin, then works over the same injected list. Lookups by name take the first
 * monitor whose name matches and answer with a JAX-RS NotFoundException when none does.
 */
package org.jalrenor.mc.monitoring.api.internal;

import jakarta.inject.Inject;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.NotFoundException;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.MediaType;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.jalrenor.mc.monitoring.LocalMonitor;
import org.jalrenor.mc.serversecurity.service.AuthorizationService;

import static org.springframework.security.core.context.SecurityContextHolder.getContext;

@Slf4j
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
@Path("internal/{version:v1}/system/debug")
public class SystemDebugMonitoringResource {
    /**
     * Searched in full on each request; names are compared with equals, so lookup is
     * case-sensitive.
     */
    private final List<LocalMonitor> monitors;
    private final AuthorizationService authorizationService;

    @Inject
    public SystemDebugMonitoringResource(List<LocalMonitor> monitors,
                                         AuthorizationService authorizationService) {
        this.monitors = monitors;
        this.authorizationService = authorizationService;
    }

    @GET
    @Path("/monitoring/names")
    public List<String> getNames() {
        authorizationService.assertServiceAdmin(getContext().getAuthentication());
        // Sorting gives alphabetical order whatever the injection order; for example, monitors
        // named proxy and customJpdUrl come back as customJpdUrl, then proxy.
        return monitors.stream()
                .map(LocalMonitor::getMonitorName)
                .sorted()
                .collect(Collectors.toList());
    }

    @GET
    @Path("/monitoring/")
    public Map<String, Object> getStatus() {
        authorizationService.assertServiceAdmin(getContext().getAuthentication());
        // Collectors.toMap throws IllegalStateException if two monitors share a name, and
        // NullPointerException if a debug status is null. The resulting map has no defined key
        // order.
        return monitors.stream()
                .collect(Collectors.toMap(LocalMonitor::getMonitorName, LocalMonitor::toDebugStatus));
    }

    @GET
    @Path("/monitoring/{name}")
    public Map<String, Object> getStatus(@PathParam("name") String monitorName) {
        authorizationService.assertServiceAdmin(getContext().getAuthentication());
        // Only the first monitor with the given name is asked for its debug status; later
        // duplicates are never reached.
        return monitors.stream()
                .filter(m -> monitorName.equals(m.getMonitorName()))
                .findFirst()
                .map(LocalMonitor::toDebugStatus)
                .orElseThrow(NotFoundException::new);
    }

    @POST
    @Path("/monitoring/{name}/stop")
    public void stop(@PathParam("name") String monitorName) {
        authorizationService.assertServiceAdmin(getContext().getAuthentication());
        getLocalMonitor(monitorName).stop();
    }

    @POST
    @Path("/monitoring/{name}/start")
    public void start(@PathParam("name")String monitorName) {
        authorizationService.assertServiceAdmin(getContext().getAuthentication());
        getLocalMonitor(monitorName).start();
    }

    @POST
    @Path("/monitoring/{name}/redistribute")
    public void redistribute(@PathParam("name")String monitorName) {
        authorizationService.assertServiceAdmin(getContext().getAuthentication());
        getLocalMonitor(monitorName).triggerRedistribution();
    }

    /**
     * Shared lookup for stop, start and redistribute; throws NotFoundException, which JAX-RS turns
     * into a 404, when no monitor name equals the path value.
     */
    private LocalMonitor getLocalMonitor(String monitorName) {
        return monitors.stream()
                .filter(m -> monitorName.equals(m.getMonitorName()))
                .findFirst()
                .orElseThrow(NotFoundException::new);
    }
}
