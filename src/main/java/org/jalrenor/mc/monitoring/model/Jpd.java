/*
 * Immutable JPD record with id, base URL and registration time. Lombok null checks make each of
 * the three required.
 */
package org.jalrenor.mc.monitoring.model;

import java.time.Instant;

import lombok.Builder;
import lombok.NonNull;
import lombok.Value;

import org.jalrenor.mc.clients.JpdBaseUrl;
import org.jalrenor.primitives.JpdId;

@Value
@Builder
public class Jpd {
    @NonNull
    JpdId jpdId;
    @NonNull
    JpdBaseUrl baseUrl;
    @NonNull
    Instant registrationTime;
}
