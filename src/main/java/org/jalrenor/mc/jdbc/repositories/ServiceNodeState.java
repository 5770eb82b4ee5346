/*
 * Node states, stored and read back by constant name in node_state.
 */
package org.jalrenor.mc.jdbc.repositories;

public enum ServiceNodeState {
    ONLINE,
    OFFLINE
}
