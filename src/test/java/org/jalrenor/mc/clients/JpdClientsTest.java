/*
 * Runs JpdClients against an in-process HTTP server that answers every request with a status and
 * body the test chooses, and checks what reaches the RestCallback of the version call. The server
 * starts once for the class and stops after all tests. Each case sets the shared static status and
 * body first, then blocks on a future that the callback completes with either the Version or the
 * RestException. A second test checks which URLs JpdBaseUrl.create accepts and how it normalises
 * them.
 */
package org.jalrenor.mc.clients;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import com.sun.net.httpserver.HttpServer;
import org.jalrenor.mc.clients.rest.ForbiddenException;
import org.jalrenor.mc.clients.rest.RestCallback;
import org.jalrenor.mc.clients.rest.RestException;
import org.jalrenor.mc.clients.rest.UnreachableException;
import org.jalrenor.primitives.ServiceType;
import org.jalrenor.primitives.Version;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

class JpdClientsTest {

    private static HttpServer jpd;
    /**
     * Written by the test thread and read by the server's handler thread, hence volatile.
     */
    private static volatile int status;
    private static volatile String body;
    private final JpdClients jpdClients = new JpdClients("token");

    @BeforeAll
    static void startJpd() throws IOException {
        // Port 0 lets the system pick a free port, which versionAnswer reads back from getAddress.
        jpd = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Each path gets the same reply, so the version request's exact path does not matter here.
        jpd.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        jpd.start();
    }

    @AfterAll
    static void stopJpd() {
        jpd.stop(0);
    }

    /**
     * Success and error both complete the same future, so the caller tells the outcome apart by
     * the returned object's class; the 30-second wait makes a lost callback fail the test with a
     * timeout instead of hanging.
     */
    private Object versionAnswer(String url) throws Exception {
        CompletableFuture<Object> answer = new CompletableFuture<>();
        jpdClients.get(JpdBaseUrl.create(url, false)).version().getVersion(new RestCallback<>() {
            @Override
            public void onSuccess(Version version) {
                answer.complete(version);
            }

            @Override
            public void onError(RestException restException) {
                answer.complete(restException);
            }
        });
        return answer.get(30, TimeUnit.SECONDS);
    }

    private Object versionAnswer(int answerStatus, String answerBody) throws Exception {
        status = answerStatus;
        body = answerBody;
        return versionAnswer("http://localhost:" + jpd.getAddress().getPort());
    }

    @Test
    void eachAnswerBecomesItsResultOrException() throws Exception {
        assertThat(versionAnswer(200, "{\"version\":\"7.80.1\"}")).isEqualTo(new Version("7.80.1"));
        // 404 gives UnreachableException flagged as 404; 401 with a JSON errors body is blamed on
        // Artifactory, while 403 with an HTML page leaves the responder UNKNOWN; a 500, or a 200
        // whose body is not the expected JSON, gives a plain RestException.
        assertThat(versionAnswer(404, "{\"errors\":[]}")).isInstanceOfSatisfying(UnreachableException.class, e -> assertThat(e.is404()).isTrue());
        assertThat(versionAnswer(401, "{\"errors\":[]}")).isInstanceOfSatisfying(ForbiddenException.class,
                e -> assertThat(e.getRespondingServiceType()).isEqualTo(ServiceType.ARTIFACTORY));
        assertThat(versionAnswer(403, "<html>Forbidden</html>")).isInstanceOfSatisfying(ForbiddenException.class,
                e -> assertThat(e.getRespondingServiceType()).isEqualTo(ServiceType.UNKNOWN));
        assertThat(versionAnswer(500, "{\"errors\":[]}")).isExactlyInstanceOf(RestException.class);
        assertThat(versionAnswer(200, "<html>a proxy page</html>")).isExactlyInstanceOf(RestException.class);
        // Nothing listens on port 1, so the connection itself fails: still UnreachableException,
        // but not flagged as 404.
        assertThat(versionAnswer("http://localhost:1/")).isInstanceOfSatisfying(UnreachableException.class, e -> assertThat(e.is404()).isFalse());
    }

    @Test
    void baseUrlsAreAbsoluteHttpUrlsEndingWithASlash() throws Exception {
        // A missing trailing slash is added, so the context path ends with a slash.
        assertThat(JpdBaseUrl.create("https://jpd.example:8082/ctx", false)).hasToString("https://jpd.example:8082/ctx/");
        assertThat(JpdBaseUrl.create("http://localhost:8046", false).isLocal()).isTrue();
        assertThat(JpdBaseUrl.create("http://localhost:8182/", false).isLocal()).isFalse();
        // Both a non-HTTP scheme and a URL with no scheme at all are refused with
        // InvalidJpdBaseUrlException.
        assertThatThrownBy(() -> JpdBaseUrl.create("ftp://jpd.example/", false)).isInstanceOf(InvalidJpdBaseUrlException.class);
        assertThatThrownBy(() -> JpdBaseUrl.create("jpd.example/", false)).isInstanceOf(InvalidJpdBaseUrlException.class);
    }
}
