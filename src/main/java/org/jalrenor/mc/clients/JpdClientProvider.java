/*
 * Gives the JpdClient that talks to the JPD at a given base URL.
 */
package org.jalrenor.mc.clients;

@FunctionalInterface
public interface JpdClientProvider {

    JpdClient get(JpdBaseUrl jpdBaseUrl);
}
