/*
 * Builds one HTTP/1.1 client with a ten-second connect timeout and wraps it, with the token, in a
 * JpdHttp that every RestJpdClient shares. The home JPD's client is made once and reused; get
 * makes a new client on each call.
 */
package org.jalrenor.mc.clients;

import java.net.http.HttpClient;
import java.time.Duration;
import java.util.Objects;

/**
 * The clients of all JPDs, sharing one HTTP client and the token MC presents to every JPD.
 */
public class JpdClients implements JpdClientProvider, LocalJpdClientProvider {

    private static final Duration CONNECT_TIMEOUT = Duration.ofSeconds(10);

    private final JpdHttp http;
    private final LocalJpdClient local;

    public JpdClients(String token) {
        HttpClient httpClient = HttpClient.newBuilder()
                .version(HttpClient.Version.HTTP_1_1)
                .connectTimeout(CONNECT_TIMEOUT)
                .build();
        // A null token fails here, when the object is built, and not at the first call.
        this.http = new JpdHttp(httpClient, Objects.requireNonNull(token, "token"));
        this.local = new RestJpdClient(http, JpdBaseUrl.local());
    }

    @Override
    public JpdClient get(JpdBaseUrl jpdBaseUrl) {
        return new RestJpdClient(http, jpdBaseUrl);
    }

    @Override
    public LocalJpdClient getLocal() {
        return local;
    }
}
