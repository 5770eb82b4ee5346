/*
 * Runs one Monitor on a dedicated background thread and feeds it this node's share of the JPDs.
 * Event-bus callbacks for membership changes, JPD list changes and polling triggers only record
 * state under the object lock. About every 50 ms the thread's loop redistributes JPDs through the
 * Distributor when flagged, forwards queued polling triggers, and then calls the monitor's own
 * loop. Redistribution compares the JPDs assigned to this node with those already monitored and
 * adds or removes only the difference. start must run before stop or toDebugStatus, which both use
 * the thread field.
 */
package org.jalrenor.mc.monitoring;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import javax.annotation.Nullable;
import javax.annotation.concurrent.GuardedBy;
import javax.annotation.concurrent.ThreadSafe;

import org.jalrenor.mc.events.JpdsChanged;
import org.jalrenor.mc.events.LocalPollingTrigger;
import org.jalrenor.mc.events.node.EventSubscriber;
import org.jalrenor.mc.events.node.NodeEventBus;
import org.jalrenor.mc.monitoring.distributors.Distributor;
import org.jalrenor.mc.monitoring.model.Jpd;
import org.jalrenor.mc.monitoring.repository.JpdRepository;
import org.jalrenor.primitives.JpdId;
import org.jalrenor.primitives.Membership;
import org.jalrenor.primitives.NodeId;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ThreadSafe
public class LocalMonitor {

    private final Logger log;
    private final NodeId selfId;
    private final Monitor monitor;
    private final String monitorName;
    private final AtomicBoolean running;
    private final JpdRepository jpdRepository;
    /**
     * Last JPD set read from the repository; it is null until the first JpdsChanged event, and
     * redistribution is skipped while it is null.
     */
    @Nullable
    private Set<Jpd> jpds;
    /**
     * Null until the first Membership event arrives; redistribution is skipped while it is null.
     */
    @GuardedBy("this")
    @Nullable
    private Membership membership;
    /**
     * JPDs currently handed to the monitor; it changes only through addJpds and removeJpds, so the
     * two stay in step.
     */
    private final Set<Jpd> monitoredByMeJpds;
    /**
     * Set by events and by triggerRedistribution, and cleared by loop after a redistribution pass.
     */
    @GuardedBy("this")
    private boolean needsRedistribute;
    /**
     * Pending triggers, drained by loop; because this is a set, equal triggers queued between two
     * passes are forwarded once.
     */
    private final Set<LocalPollingTrigger> localPollingTriggerEvent;
    private final Distributor distributor;
    private Thread thread;

    public LocalMonitor(String monitorName, NodeId selfId, Monitor monitor, JpdRepository jpdRepository, NodeEventBus nodeEventBus, Distributor distributor) {
        this.log = LoggerFactory.getLogger(LocalMonitor.class.getName() + "." + monitorName);
        this.monitorName = monitorName;
        this.running = new AtomicBoolean(false);
        this.selfId = selfId;
        this.monitor = monitor;
        this.jpdRepository = jpdRepository;
        this.jpds = null;
        this.membership = null;
        this.monitoredByMeJpds = new HashSet<>();
        this.needsRedistribute = false;
        this.localPollingTriggerEvent = ConcurrentHashMap.newKeySet();
        this.distributor = distributor;
        nodeEventBus.subscribe(Membership.class, new EventSubscriber<>() {
            @Override
            public void onEvent(Membership membership) {
                membershipUpdated(membership);
            }
        });
        nodeEventBus.subscribe(JpdsChanged.class, new EventSubscriber<>() {
            @Override
            public void onEvent(JpdsChanged event) {
                jpdsUpdated();
            }
        });
        nodeEventBus.subscribe(LocalPollingTrigger.class, new EventSubscriber<>() {
            @Override
            public void onEvent(LocalPollingTrigger event) {
                localPollingTriggered(event);
            }
        });
    }

    /**
     * Synchronized, so event callbacks wait while a pass runs; monitor.loop also runs under this
     * lock, and a slow monitor delays event handling.
     */
    synchronized void loop() {
        if (needsRedistribute) {
            redistribute();
            // The flag is cleared only after redistribute returns; if it throws, the flag stays
            // set and the next pass tries again.
            needsRedistribute = false;
        }
        if (!localPollingTriggerEvent.isEmpty()) {
            triggerLocalPolling();
            // Cleared after forwarding, under the same lock that localPollingTriggered takes, so
            // no trigger is added between the forwarding and the clear.
            localPollingTriggerEvent.clear();
        }

        monitor.loop(selfId);
    }

    synchronized void membershipUpdated(Membership newMembership) {
        // An equal membership is ignored, so repeated publications cause no redistribution.
        if (!newMembership.equals(membership)) {
            log.debug("Membership updated");
            this.membership = newMembership;
            needsRedistribute = true;
        }
    }

    synchronized void jpdsUpdated() {
        // The whole repository is read on every JpdsChanged event; comparing the result with the
        // last set ignores events that change nothing.
        Set<Jpd> newJpds = new HashSet<>(jpdRepository.findAll());
        if (!newJpds.equals(jpds)) {
            log.debug("JPDS updated");
            jpds = newJpds;
            needsRedistribute = true;
        }
    }

    synchronized void localPollingTriggered(LocalPollingTrigger event) {
        // A trigger is kept only for this monitor's name and for a JPD it currently monitors; for
        // example, a "license" trigger reaches only the LocalMonitor named "license".
        if (event.getMonitorName().equals(monitorName) && isJpdMonitoredByMe(event.getJpdId())) {
            localPollingTriggerEvent.add(event);
        }
    }

    private void addJpds(Jpd... jpds) {
        Arrays.stream(jpds).forEach(jpd -> {
            monitoredByMeJpds.add(jpd);
            monitor.addJpds(jpd);
        });
    }

    private void removeJpds(Jpd... jpds) {
        Arrays.stream(jpds).forEach(jpd -> {
            monitoredByMeJpds.remove(jpd);
            monitor.removeJpds(jpd);
        });
    }

    private void triggerLocalPolling() {
        localPollingTriggerEvent.forEach(event -> {
            // The JPD is looked up again because a redistribution earlier in the same pass may
            // have removed it after the trigger was queued.
            Jpd jpd = getJpd(event.getJpdId()).orElse(null);
            if (jpd != null) {
                // Only a PollingMonitor supports immediate polling; for other monitors a warning
                // is logged and the trigger is dropped.
                if (monitor instanceof PollingMonitor) {
                    log.debug("Triggering immediate polling for JPD {}", event.getJpdId());
                    ((PollingMonitor) monitor).triggerImmediate(event.getJpdId());
                } else {
                    log.warn("Cannot trigger polling for JPD {} with monitor of type {}", event.getJpdId(), monitor.getClass());
                }
            } else {
                log.debug("Ignoring immediate polling trigger for JPD {} because it is not monitored by this node", event.getJpdId());
            }
        });
    }

    private boolean isJpdMonitoredByMe(JpdId jpdId) {
        return getJpd(jpdId).isPresent();
    }

    private Optional<Jpd> getJpd(JpdId jpdId) {
        // Linear scan by id over the monitored JPDs.
        return monitoredByMeJpds.stream().filter(jpd -> jpdId.equals(jpd.getJpdId())).findFirst();
    }

    private void redistribute() {
        // Both inputs are required; until a membership and a JPD list have arrived nothing is
        // distributed, and loop still clears needsRedistribute because this returns normally.
        if (membership == null || jpds == null) {
            log.trace("Distributing JPDs among members cancelled because: {} nodes & {} JPDs", Optional.ofNullable(membership).map(Membership::getNodeIds).map(Set::size).orElse(0), Optional.ofNullable(jpds).map(Set::size).orElse(0));
            return;
        }
        log.debug("Distributing JPDs among members");
        Map<NodeId, Set<Jpd>> distribution = distributor.distribute(jpds, membership.getNodeIds());
        logNewDistribution(distribution);
        // This node's share; every currently monitored JPD outside it is removed.
        Set<Jpd> jpdsAssignedToMe = distribution.get(selfId);
        // Removals run before additions, one JPD per varargs call. For example, monitored {A, B}
        // and assigned {B, C} remove A, then add C, and leave B untouched.
        jpdsToRemove(jpdsAssignedToMe).forEach(this::removeJpds);
        jpdsToAdd(jpdsAssignedToMe).forEach(this::addJpds);
        logWhatIsMonitoredByMe(jpdsAssignedToMe);
    }

    private void logNewDistribution(Map<NodeId, Set<Jpd>> distribution) {
        if (log.isDebugEnabled()) {
            // "{{}}" prints literal braces around the placeholder, for example {'n1': ['j1'],
            // 'n2': []}.
            log.debug("Computed new monitoring distribution: {{}}", distributionAsLogString(distribution));
        }
    }

    private String distributionAsLogString(Map<NodeId, Set<Jpd>> distribution) {
        return distribution.entrySet().stream()
                .map(entry -> String.format("'%s': %s", entry.getKey().getImpl(), jpdsAsLogString(entry.getValue())))
                .collect(Collectors.joining(", "));
    }

    private void logWhatIsMonitoredByMe(Set<Jpd> jpds) {
        if (log.isDebugEnabled()) {
            log.debug("Now monitoring: {}", jpdsAsLogString(jpds));
        }
    }

    private String jpdsAsLogString(Set<Jpd> jpds) {
        return "[" + jpds.stream().map(jpd -> "'" + jpd.getJpdId() + "'").collect(Collectors.joining(", ")) + "]";
    }

    private Set<Jpd> jpdsToRemove(Set<Jpd> newMonitoredByMeJpds) {
        // Old minus new gives the JPDs to stop monitoring; jpdsToAdd below does new minus old.
        // Both copy first, so neither input set is changed.
        Set<Jpd> oldJpdsToUnmonitor = new HashSet<>(monitoredByMeJpds);
        oldJpdsToUnmonitor.removeAll(newMonitoredByMeJpds);
        return oldJpdsToUnmonitor;
    }

    private Set<Jpd> jpdsToAdd(Set<Jpd> newMonitoredByMeJpds) {
        Set<Jpd> newJpdsToMonitor = new HashSet<>(newMonitoredByMeJpds);
        newJpdsToMonitor.removeAll(monitoredByMeJpds);
        return newJpdsToMonitor;
    }

    @PostConstruct
    public void start() {
        // A call while running is set does nothing.
        if (!running.get()) {
            running.set(true);
            thread = new Thread(() -> {
                log.info("Local monitor '{}' started", monitorName);
                try {
                    // Exceptions from a pass are logged and the loop continues; only clearing
                    // running ends it.
                    while (running.get()) {
                        try {
                            loop();
                        } catch (Exception e) {
                            log.warn("Exception in monitoring", e);
                        }
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            // Restores the interrupt flag instead of ending the loop; only the
                            // running flag controls exit.
                            Thread.currentThread().interrupt();
                        }
                    }
                } finally {
                    log.info("Local monitor '{}' stopped", monitorName);
                }
            }, "Local-Monitor-" + monitorName);
            thread.start();
        }
    }

    @PreDestroy
    public void stop() {
        if (!running.get()) {
            log.trace("Local monitor '{}' can't be stopped because it is not running", monitorName);
            return;
        }
        // Clearing running lets the thread finish its current pass and sleep, and join waits for
        // that.
        running.set(false);
        try {
            thread.join();
        } catch (InterruptedException e) {
            log.warn("Local monitor '{}' thread join interrupted", monitorName, e);
            Thread.currentThread().interrupt();
        }
        log.info("Local monitor '{}' stopped", monitorName);
    }

    /**
     * Forces a redistribution on the next loop pass even when membership and JPDs are unchanged.
     */
    public synchronized void triggerRedistribution() {
        this.needsRedistribute = true;
    }

    public String getMonitorName() {
        return monitorName;
    }

    public synchronized Map<String, Object> toDebugStatus() {
        Map<String, Object> statusMap = new HashMap<>();
        statusMap.put("needsRedistribute", needsRedistribute);
        statusMap.put("monitor", monitor.toDebugStatus());
        // A null selfId is shown as PollingRequest.UNDEFINED.
        statusMap.put("selfId", Optional.ofNullable(selfId).map(NodeId::getImpl).orElse(PollingRequest.UNDEFINED));
        if (membership != null) {
            statusMap.put("membership", List.copyOf(membership.getNodeIds()).stream().map(NodeId::getImpl).collect(Collectors.toList()));
        } else {
            statusMap.put("membership", null);
        }
        if (jpds != null) {
            // JPD ids are copied and sorted so the output has a stable order.
            statusMap.put("jpds", Set.copyOf(jpds).stream().map(Jpd::getJpdId).map(JpdId::getValue).sorted().collect(Collectors.toList()));
        } else {
            statusMap.put("jpds", null);
        }
        if (monitoredByMeJpds != null) {
            statusMap.put("monitoredByMeJpds", Set.copyOf(monitoredByMeJpds).stream().map(Jpd::getJpdId).map(JpdId::getValue).sorted().collect(Collectors.toList()));
        } else {
            statusMap.put("monitoredByMeJpds", null);
        }
        if (localPollingTriggerEvent != null) {
            statusMap.put("localPollingTriggerEvent", Set.copyOf(localPollingTriggerEvent).stream().map(LocalPollingTrigger::getJpdId).map(JpdId::getValue).sorted().collect(Collectors.toList()));
        } else {
            statusMap.put("localPollingTriggerEvent", null);
        }
        // Reading the thread here relies on start having run.
        statusMap.put("thread", Map.of(
                "name", thread.getName(),
                "alive", thread.isAlive(),
                "interrupted", thread.isInterrupted(),
                "state", thread.getState().name(),
                "running", running.get(),
                "stackTrace", Arrays.stream(thread.getStackTrace()).map(StackTraceElement::toString).collect(Collectors.toList())
        ));
        return statusMap;
    }
}
