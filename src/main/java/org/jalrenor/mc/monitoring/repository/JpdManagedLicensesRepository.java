/*
 * Contract for updating the set of license hashes recorded as managed for the Jpd with the given
 * id.
 */
package org.jalrenor.mc.monitoring.repository;

import java.util.Set;

import org.jalrenor.primitives.JpdId;

public interface JpdManagedLicensesRepository {

    void updateManagedLicenses(final JpdId jpdId, final Set<String> licenseHashes);
}
