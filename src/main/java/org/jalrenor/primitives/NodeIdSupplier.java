package org.jalrenor.primitives;

/**
 * Supplies the id of this MC node.
 */
@FunctionalInterface
public interface NodeIdSupplier {
    /**
     * A functional interface, so a lambda or method reference can supply the id.
     */
    NodeId get();
}
