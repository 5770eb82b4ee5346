/*
 * Wraps a service id string unchanged and derives its service type from the text before the first
 * '@'.
 */
package org.jalrenor.primitives;

import lombok.EqualsAndHashCode;

/**
 * A JFrog service id such as "jfrt@01abc": the prefix before '@' tells the service type.
 */
@EqualsAndHashCode
public final class ServiceId {
    private final String formattedString;

    private ServiceId(String formattedString) {
        this.formattedString = formattedString;
    }

    public static ServiceId of(String serviceId) {
        return new ServiceId(serviceId);
    }

    public ServiceType getServiceType() {
        int at = formattedString.indexOf('@');
        // Without an '@', or with an unknown prefix, the type is UNKNOWN. For example, "jfxr@9z"
        // gives the prefix "jfxr" and so XRAY.
        return at < 0 ? ServiceType.UNKNOWN : ServiceType.ofPrefix(formattedString.substring(0, at));
    }

    public String getFormattedString() {
        return formattedString;
    }

    @Override
    public String toString() {
        return formattedString;
    }
}
