package org.jalrenor.mc.clients.topology;

import java.util.List;

import lombok.Builder;
import lombok.Value;

/**
 * The services of a JPD, as its router reports them.
 */
@Value
@Builder
public class Topology {
    /**
     * The parsed services; raw keeps the answer's bytes unparsed.
     */
    List<Service> services;
    /**
     * The router's answer as it came.
     */
    byte[] raw;
}
