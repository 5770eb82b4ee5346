/*
 * Derives base URLs from replication URLs with java.net.URL. On malformed input both methods log a
 * warning and return null. Only protocol, host, port and the chosen path survive, so any query or
 * fragment is dropped.
 */
package org.jalrenor.mc.monitoring.replication;

import static org.jalrenor.mc.common.util.StringUtils.isEmpty;

import java.net.MalformedURLException;
import java.net.URL;

import javax.annotation.Nullable;

import lombok.experimental.UtilityClass;
import lombok.extern.slf4j.Slf4j;

@UtilityClass
@Slf4j
public class ReplicationUrlHelper {

    // Drops the last path segment, keeping protocol, host, port and context path
    @Nullable
    public static String extractBaseUrlWithContext(String url) {
        try {
            // A getPort of -1 means no explicit port, and the URL constructor then writes none.
            URL tmpUrl = new URL(url);

            String path = tmpUrl.getPath();
            if (path.isEmpty() || path.equals("/")) {
                return new URL(tmpUrl.getProtocol(), tmpUrl.getHost(), tmpUrl.getPort(), "/").toString();
            } else {
                String withoutTrailingSlash = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
                String context = withoutTrailingSlash.substring(0, withoutTrailingSlash.lastIndexOf('/') + 1);
                return new URL(tmpUrl.getProtocol(), tmpUrl.getHost(), tmpUrl.getPort(), context).toString();
            }
        } catch (MalformedURLException e) {
            log.warn("Replication has a malformed URL: {}.", url, e);
        }
        return null;
    }

    @Nullable
    public static String removeContext(@Nullable String url) {
        // Null or empty input, as judged by isEmpty, is returned unchanged rather than parsed.
        if (isEmpty(url)) {
            return url;
        }
        try {
            URL tmpUrl = new URL(url);
            return new URL(tmpUrl.getProtocol(), tmpUrl.getHost(), tmpUrl.getPort(), "/").toString();
        } catch (MalformedURLException e) {
            log.warn("Replication has a malformed URL: {}.", url, e);
        }
        return null;
    }
}
