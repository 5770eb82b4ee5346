package org.jalrenor.mc.clients;

@FunctionalInterface
public interface LocalJpdClientProvider {

    /**
     * @return the client of the home JPD ({@link JpdBaseUrl#LOCAL_URL})
     */
    LocalJpdClient getLocal();
}
