package org.jalrenor.mc.jdbc.repositories;

import lombok.Builder;
import lombok.Value;

/**
 * A row of mc_custom_jpd_url.
 */
@Value
@Builder
public class CustomJpdUrl {
    Long jpdId;
    String url;
}
