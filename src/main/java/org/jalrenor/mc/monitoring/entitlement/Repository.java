/*
 * The storage operations the entitlement monitor needs: saving a Jpd's entitlements and checking
 * its capability.
 */
package org.jalrenor.mc.monitoring.entitlement;

import java.util.Set;

import org.jalrenor.primitives.JpdId;

public interface Repository {
    void updateEntitlements(JpdId jpdId, Set<String> entitlements);

    boolean isEntitlementCapable(JpdId jpdId);
}
