/*
 * Receives polled PDN usage reports through the MonitoredObjectPublisher base. doPublishObject
 * maps each report with the JpdId into an entity and upserts it, and doPublishError only logs the
 * failure message. Both type parameters are PdnUsageReport, so the base passes reports through
 * unchanged.
 */
package org.jalrenor.mc.monitoring.pdn;

import lombok.extern.slf4j.Slf4j;

import org.jalrenor.mc.clients.pdn.PdnUsageReport;
import org.jalrenor.mc.events.node.NodeEventBus;
import org.jalrenor.mc.jdbc.repositories.MonitoringPdnUsageRepository;
import org.jalrenor.mc.monitoring.MonitoredObjectPublisher;
import org.jalrenor.mc.monitoring.model.Jpd;
import org.jalrenor.mc.monitoring.model.JpdTopologyIssue;
import org.jalrenor.mc.monitoring.model.PdnUsageReportEntity;

@Slf4j
class Publisher extends MonitoredObjectPublisher<PdnUsageReport, PdnUsageReport> {

    private final MonitoringPdnUsageRepository repository;

    Publisher(MonitoringPdnUsageRepository repository, NodeEventBus nodeEventBus) {
        super(identityMapper(), nodeEventBus);
        this.repository = repository;
    }

    @Override
    public void doPublishObject(Jpd jpd, PdnUsageReport pdnUsageReport) {
        log.info("Storing PDN usage from {}", jpd.getJpdId());
        PdnUsageReportEntity entity = PdnMonitoringMapper.INSTANCE.map(pdnUsageReport, jpd.getJpdId());
        // An upsert, so repeated polls of one JPD write over its stored report rather than piling
        // up rows.
        repository.upsert(entity);
    }

    @Override
    protected void doPublishError(Jpd jpd, JpdTopologyIssue jpdTopologyIssue) {
        // Failures are only logged, so the last stored report for this JPD stays in place.
        log.info("Monitoring {} failed: {}", jpd.getBaseUrl(), jpdTopologyIssue.getMessage());
    }
}
