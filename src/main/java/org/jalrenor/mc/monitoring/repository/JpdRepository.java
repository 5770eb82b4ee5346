/*
 * Contract with one lookup that returns Jpds as a Set, so equal entries collapse.
 */
package org.jalrenor.mc.monitoring.repository;

import java.util.Set;

import org.jalrenor.mc.monitoring.model.Jpd;

public interface JpdRepository {

    Set<Jpd> findAll();
}
