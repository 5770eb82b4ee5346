/*
 * Contract for replacing, in one call, the whole list of licenses stored for a given Jpd.
 */
package org.jalrenor.mc.monitoring.repository;

import java.util.List;

import org.jalrenor.mc.clients.license.License;
import org.jalrenor.mc.monitoring.model.Jpd;

/**
 * Storing of licenses inside Jpd.
 */
public interface JpdLicensesRepository {

    void replaceLicenses(final Jpd jpd, final List<License> licenses);
}
