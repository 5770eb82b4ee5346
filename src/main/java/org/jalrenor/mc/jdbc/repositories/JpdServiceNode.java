package org.jalrenor.mc.jdbc.repositories;

import lombok.Value;

/**
 * A service node joined with its service and JPD.
 */
@Value
public class JpdServiceNode {
    Jpd jpd;
    Service service;
    ServiceNode serviceNode;
}
