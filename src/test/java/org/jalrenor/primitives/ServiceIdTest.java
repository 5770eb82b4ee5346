/*
 * Checks that ServiceId.of picks the service type from the identifier's prefix and returns the
 * given text unchanged.
 */
package org.jalrenor.primitives;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;

class ServiceIdTest {

    @Test
    void typeComesFromThePrefixAndTheTextIsKept() {
        assertThat(ServiceId.of("jfrt@01abc").getServiceType()).isEqualTo(ServiceType.ARTIFACTORY);
        assertThat(ServiceId.of("jfmc@01abc").getServiceType()).isEqualTo(ServiceType.MISSION_CONTROL);
        assertThat(ServiceId.of("jftrk@01abc").getServiceType()).isEqualTo(ServiceType.TRACKER);
        assertThat(ServiceId.of("jfxyz@01abc").getServiceType()).isEqualTo(ServiceType.UNKNOWN);
        // A known prefix without the '@' part still yields UNKNOWN.
        assertThat(ServiceId.of("jfrt").getServiceType()).isEqualTo(ServiceType.UNKNOWN);
        assertThat(ServiceId.of("jfrt@01abc").getFormattedString()).isEqualTo("jfrt@01abc");
        // Two instances built from the same text are equal, and toString returns the input.
        assertThat(ServiceId.of("jfrt@01abc")).isEqualTo(ServiceId.of("jfrt@01abc")).hasToString("jfrt@01abc");
    }
}
