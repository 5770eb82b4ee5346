package org.jalrenor.primitives;

/**
 * Supplies the id of the home JPD.
 */
@FunctionalInterface
public interface JpdIdSupplier {
    /**
     * A functional interface, so a lambda or method reference can supply the id.
     */
    JpdId get();
}
