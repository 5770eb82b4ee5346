/*
 * Sends authenticated asynchronous GETs to a JPD and maps every outcome to a value or a
 * RestException. fetch builds the request from the base URL plus a relative path and sends it on
 * the injected HttpClient. It turns transport errors and non-2xx statuses into exceptions and
 * parses the body only on a 2xx answer. get chains fetch into complete, which hands the outcome to
 * a RestCallback. describe and excerpt keep every error message to one line of bounded length.
 */
package org.jalrenor.mc.clients;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;

import com.fasterxml.jackson.databind.JsonNode;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.jalrenor.mc.clients.rest.ForbiddenException;
import org.jalrenor.mc.clients.rest.RestCallback;
import org.jalrenor.mc.clients.rest.RestException;
import org.jalrenor.mc.clients.rest.UnreachableException;
import org.jalrenor.mc.common.util.ObjectMappers;
import org.jalrenor.primitives.ServiceType;

/**
 * Asynchronous GETs to a JPD, each turned into a result or a {@link RestException}.
 */
@Slf4j
@RequiredArgsConstructor
class JpdHttp {

    /**
     * A request that exceeds this fails with HttpTimeoutException, an IOException, so
     * transportFailure classes it as unreachable.
     */
    private static final Duration REQUEST_TIMEOUT = Duration.ofSeconds(30);
    /**
     * Maximum characters quoted from a body or message. For example, a 500-character first line is
     * cut to 200 and '…' is appended.
     */
    private static final int MAX_EXCERPT = 200;

    /**
     * The service behind the first segment of an API path. The router has no service type of its own:
     * it counts as the platform's core, Artifactory.
     */
    private static final Map<String, ServiceType> SERVICE_BY_PATH = Map.of(
            "artifactory", ServiceType.ARTIFACTORY,
            "router", ServiceType.ARTIFACTORY,
            "access", ServiceType.ACCESS,
            "replicator", ServiceType.REPLICATOR,
            "tracker", ServiceType.TRACKER,
            "jfconnect", ServiceType.JFCONNECT);

    private final HttpClient httpClient;
    private final String token;

    @FunctionalInterface
    interface BodyParser<T> {
        /**
         * The parser may throw anything; read wraps a failure in a RestException that names the
         * responding service.
         */
        T parse(byte[] body) throws Exception;
    }

    <T> void get(JpdBaseUrl baseUrl, String path, BodyParser<T> parser, RestCallback<T> callback) {
        complete(fetch(baseUrl, path, parser), callback);
    }

    /**
     * @return the parsed answer, or a future failed with a {@link RestException}
     */
    <T> CompletableFuture<T> fetch(JpdBaseUrl baseUrl, String path, BodyParser<T> parser) {
        // baseUrl always ends with '/', so path must be relative with no leading slash. For
        // example, the base plus "artifactory/api/system/version".
        String url = baseUrl + path;
        try {
            HttpRequest request = HttpRequest.newBuilder(URI.create(url))
                    .timeout(REQUEST_TIMEOUT)
                    .header("Authorization", "Bearer " + token)
                    .GET()
                    .build();
            return httpClient.sendAsync(request, HttpResponse.BodyHandlers.ofByteArray())
                    .handle((response, error) -> {
                        try {
                            if (error != null) {
                                throw transportFailure(url, unwrap(error));
                            }
                            return read(url, path, response, parser);
                        } catch (RestException e) {
                            throw new CompletionException(e);
                        }
                    });
        } catch (RuntimeException e) {
            // URI.create throws IllegalArgumentException on a malformed URL. Such failures become
            // a failed future instead of propagating, so callers always receive a future.
            return CompletableFuture.failedFuture(new RestException("GET " + url + " failed: " + describe(e), ServiceType.UNKNOWN, e));
        }
    }

    /**
     * Hands the outcome of the future to the callback, once.
     */
    static <T> void complete(CompletableFuture<T> future, RestCallback<T> callback) {
        // Any error that is not a RestException is wrapped as one with service UNKNOWN. An
        // exception thrown by the callback itself is only logged, because nothing else waits on
        // this stage.
        future.whenComplete((result, error) -> {
            try {
                if (error == null) {
                    callback.onSuccess(result);
                } else {
                    Throwable cause = unwrap(error);
                    callback.onError(cause instanceof RestException restException ? restException
                            : new RestException("JPD call failed: " + describe(cause), ServiceType.UNKNOWN, cause));
                }
            } catch (RuntimeException e) {
                log.error("A JPD call's callback failed", e);
            }
        });
    }

    private static <T> T read(String url, String path, HttpResponse<byte[]> response, BodyParser<T> parser) throws RestException {
        int status = response.statusCode();
        // A null body is treated as empty, so the message and the parser never see null.
        byte[] body = response.body() == null ? new byte[0] : response.body();
        String message = "GET " + url + " answered HTTP " + status + ": " + excerpt(new String(body, StandardCharsets.UTF_8));
        // A 404 is an UnreachableException with the flag true; transport failures pass false. 401
        // and 403 become ForbiddenException. Any other status outside 200–299, such as 500, is a
        // plain RestException.
        if (status == 404) {
            throw new UnreachableException(message, responder(path, body), true, null);
        }
        if (status == 401 || status == 403) {
            throw new ForbiddenException(message, responder(path, body));
        }
        if (status < 200 || status > 299) {
            throw new RestException(message, responder(path, body), null);
        }
        try {
            return parser.parse(body);
        } catch (Exception e) {
            throw new RestException("GET " + url + " gave an answer that cannot be read: " + describe(e), responder(path, body), e);
        }
    }

    /**
     * The JFrog service that answered: the one behind the path when the answer is JSON, else UNKNOWN.
     * Only failed calls need it, so a good answer is not parsed twice.
     */
    private static ServiceType responder(String path, byte[] body) {
        // The split keeps the first path segment. For example, "replicator/api/v1/edge/status"
        // gives "replicator" and so REPLICATOR, and a "router/..." path maps to ARTIFACTORY. A
        // body that is not a JSON object or array, such as an HTML page, gives UNKNOWN.
        return isJson(body) ? SERVICE_BY_PATH.getOrDefault(path.split("[/?]", 2)[0], ServiceType.UNKNOWN) : ServiceType.UNKNOWN;
    }

    private static RestException transportFailure(String url, Throwable error) {
        if (error instanceof IOException) { // connection refused, timeout, unknown host, TLS failure…
            return new UnreachableException("Cannot reach " + url + ": " + describe(error), ServiceType.UNKNOWN, false, error);
        }
        return new RestException("GET " + url + " failed: " + describe(error), ServiceType.UNKNOWN, error);
    }

    private static boolean isJson(byte[] body) {
        try {
            JsonNode node = ObjectMappers.objectMapper().readTree(body);
            // Only objects and arrays count; a bare JSON string or number does not.
            return node != null && node.isContainerNode();
        } catch (IOException e) {
            return false;
        }
    }

    private static Throwable unwrap(Throwable error) {
        Throwable cause = error;
        // Strips the CompletionException and ExecutionException layers the futures add, stopping
        // at one without a cause, so the underlying failure is the one classified.
        while ((cause instanceof CompletionException || cause instanceof ExecutionException) && cause.getCause() != null) {
            cause = cause.getCause();
        }
        return cause;
    }

    /**
     * The exception's type and the first message found along its causes, on one line.
     */
    private static String describe(Throwable error) {
        for (Throwable cause = error; cause != null; cause = cause.getCause()) {
            if (cause.getMessage() != null && !cause.getMessage().isBlank()) {
                // The type named is always the outer error's, while the message may come from a
                // deeper cause. For example, a RestException with no message wrapping an
                // IOException "Connection refused" gives "RestException (Connection refused)".
                return error.getClass().getSimpleName() + " (" + excerpt(cause.getMessage()) + ")";
            }
        }
        return error.getClass().getSimpleName();
    }

    private static String excerpt(String text) {
        // Keeps only the first line after stripping; empty text gives "".
        String line = text.strip().lines().findFirst().orElse("");
        return line.length() > MAX_EXCERPT ? line.substring(0, MAX_EXCERPT) + "…" : line;
    }
}
