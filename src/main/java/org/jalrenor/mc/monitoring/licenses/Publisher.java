/*
 * Saves a Jpd's polled licenses and refreshes its license issues. For each Jpd the base publishing
 * step runs first; it may call doPublishObject, which stores the license hashes as managed
 * licenses and replaces the stored license rows. Then the duplicate-license and no-valid-license
 * issues are replaced for that Jpd. After an import, every Jpd from the JpdRepository gets a
 * polling trigger for this monitor.
 */
package org.jalrenor.mc.monitoring.licenses;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.jalrenor.mc.clients.license.License;
import org.jalrenor.mc.events.LocalPollingTrigger;
import org.jalrenor.mc.events.node.NodeEventBus;
import org.jalrenor.mc.monitoring.MonitoredObjectPublisher;
import org.jalrenor.mc.monitoring.model.Jpd;
import org.jalrenor.mc.monitoring.repository.JpdLicenseIssuesRepository;
import org.jalrenor.mc.monitoring.repository.JpdLicensesRepository;
import org.jalrenor.mc.monitoring.repository.JpdManagedLicensesRepository;
import org.jalrenor.mc.monitoring.repository.JpdRepository;

@Slf4j
class Publisher extends MonitoredObjectPublisher<List<License>, List<License>> {

    private final JpdManagedLicensesRepository jpdManagedLicensesRepository;

    private final JpdLicensesRepository jpdLicensesRepository;

    private final JpdLicenseIssuesRepository jpdLicenseIssuesRepository;

    private final NodeEventBus nodeEventBus;

    private final JpdRepository jpdRepository;

    Publisher(JpdManagedLicensesRepository jpdManagedLicensesRepository,
              JpdLicensesRepository jpdLicensesRepository,
              JpdLicenseIssuesRepository jpdLicenseIssuesRepository,
              NodeEventBus nodeEventBus,
              JpdRepository jpdRepository) {
        super(MonitoredObjectPublisher.identityMapper(), nodeEventBus);
        this.jpdManagedLicensesRepository = jpdManagedLicensesRepository;
        this.jpdLicensesRepository = jpdLicensesRepository;
        this.jpdLicenseIssuesRepository = jpdLicenseIssuesRepository;
        this.nodeEventBus = nodeEventBus;
        this.jpdRepository = jpdRepository;
    }

    @Override
    public void publishObjectIfNeeded(Jpd jpd, List<License> object) {
        // The two issue replacements below run after this call returns, whether or not the base
        // class decided to publish.
        super.publishObjectIfNeeded(jpd, object);
        jpdLicenseIssuesRepository.replaceLicenseDuplicateIssues(jpd);
        jpdLicenseIssuesRepository.replaceNoValidLicenseIssues(jpd);
    }

    @Override
    protected void doPublishObject(Jpd jpd, List<License> licenses) {
        log.info("Saving licenses for Jpd {}", jpd.getJpdId());
        // Collecting into a Set drops repeated hashes. For example, three licenses where two share
        // a hash yield a set of two, while replaceLicenses still receives all three; an empty list
        // yields an empty set.
        Set<String> licenseHashes = licenses.stream()
                .map(License::getLicenseHash)
                .collect(Collectors.toSet());
        jpdManagedLicensesRepository.updateManagedLicenses(jpd.getJpdId(), licenseHashes);
        jpdLicensesRepository.replaceLicenses(jpd, licenses);
    }

    @Override
    protected void handleImportPerformed() {
        // The base import handling runs before any trigger is sent. Each trigger carries
        // LICENSE_MONITOR_NAME, the same name MonitorFactory gives the license LocalMonitor.
        super.handleImportPerformed();
        // Trigger a fresh license poll for every known JPD after an import
        jpdRepository.findAll().forEach(jpd -> nodeEventBus.submit(new LocalPollingTrigger(MonitorFactory.LICENSE_MONITOR_NAME, jpd.getJpdId())));
    }
}
