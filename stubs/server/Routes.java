// Stand-in for the app's API server (not available): the routing table every area registers its endpoints in.
package server;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public final class Routes {

    /** One registered endpoint; sessions are checked unless it is marked open. */
    public static final class Route {
        final String path;
        final boolean prefix;
        final Handler handler;
        boolean open;

        Route(String path, boolean prefix, Handler handler) {
            this.path = path;
            this.prefix = prefix;
            this.handler = handler;
        }

        /** Served without a session (sign-in endpoints, files fetched by URL). */
        public Route open() {
            open = true;
            return this;
        }
    }

    private final Properties config = new Properties();
    private final Map<String, Route> exact = new LinkedHashMap<>();
    private final List<Route> prefixes = new ArrayList<>();
    /** Host names the JVM hosts file maps to the server's address. */
    final Set<String> hosts = new LinkedHashSet<>();

    Routes() throws IOException {
        // the same file the app reads its paths from (assets/ is on the class path, as in the APK)
        try (InputStream in = Routes.class.getClassLoader().getResourceAsStream("assets/configuration.properties")) {
            if (in == null) {
                throw new IOException("assets/configuration.properties is not on the class path");
            }
            config.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
    }

    /** The path that configuration.properties gives the key, e.g. "url.killer.login" → "/killer/login". */
    public String pathOf(String key) {
        String path = config.getProperty(key);
        if (path == null) {
            throw new IllegalArgumentException("no path for " + key + " in configuration.properties");
        }
        return path;
    }

    /** Registers the path that configuration.properties gives the key. */
    public Route key(String key, Handler handler) {
        return path(pathOf(key), handler);
    }

    /** Registers a literal path; a trailing "*" matches every path that starts with what precedes it. */
    public Route path(String path, Handler handler) {
        boolean prefix = path.endsWith("*");
        Route route = new Route(prefix ? path.substring(0, path.length() - 1) : path, prefix, handler);
        if (prefix) {
            prefixes.add(route);
            // longest prefix first
            prefixes.sort((a, b) -> b.path.length() - a.path.length());
        } else if (exact.put(route.path, route) != null) {
            throw new IllegalStateException("path registered twice: " + path);
        }
        return route;
    }

    /** Maps one more host name (an outside service the app asks by name) to the server. */
    public void host(String name) {
        hosts.add(name);
    }

    Route find(String path) {
        Route route = exact.get(path);
        if (route != null) {
            return route;
        }
        for (Route candidate : prefixes) {
            if (path.startsWith(candidate.path)) {
                return candidate;
            }
        }
        return null;
    }
}
