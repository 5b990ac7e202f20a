// Stand-in server: the REST route table (method + path pattern with {params}) and one request as handlers see it.
package com.dalderen.standin;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Router {

    interface Handler {
        /** Returns what goes under "data" in the answer. */
        Object handle(Call call);
    }

    /** One request: path parameters, query, headers, JSON body and (under /core/app) the caller. */
    static final class Call {
        final String method;
        final String path;
        final String rawQuery;
        final String rawBody;
        final Map<String, String> headers;
        final Map<String, String> query = new HashMap<>();
        final Map<String, String> params = new HashMap<>();
        private Map<String, Object> body;
        Store.User me;
        Store.Device device;

        Call(String method, String path, String rawQuery, String rawBody, Map<String, String> headers) {
            this.method = method;
            this.path = path;
            this.rawQuery = rawQuery;
            this.rawBody = rawBody;
            this.headers = headers;
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    if (pair.isEmpty()) {
                        continue;
                    }
                    int eq = pair.indexOf('=');
                    String key = eq < 0 ? pair : pair.substring(0, eq);
                    String value = eq < 0 ? "" : pair.substring(eq + 1);
                    query.put(decode(key), decode(value));
                }
            }
        }

        /** Header by name, case-insensitive. */
        String header(String name) {
            return headers.get(name.toLowerCase());
        }

        Map<String, Object> body() {
            if (body == null) {
                body = Json.parseObject(rawBody);
            }
            return body;
        }

        /** A body field as text, or null. */
        String field(String key) {
            return Json.str(body().get(key));
        }

        /** A body field that must be present and non-blank. */
        String required(String key) {
            String value = field(key);
            if (value == null || value.isBlank()) {
                throw new ApiError(400, key + " is required");
            }
            return value;
        }

        String param(String name) {
            return params.get(name);
        }

        int queryInt(String name, int fallback) {
            try {
                return query.containsKey(name) ? (int) Double.parseDouble(query.get(name)) : fallback;
            } catch (NumberFormatException e) {
                throw new ApiError(400, name + " must be a number");
            }
        }

        private static String decode(String text) {
            return URLDecoder.decode(text, StandardCharsets.UTF_8);
        }
    }

    private record Route(String method, String[] parts, Handler handler) {
    }

    private final List<Route> routes = new ArrayList<>();

    /** Routes are tried in the order they were added, so literal paths go before {param} ones. */
    void add(String method, String pattern, Handler handler) {
        routes.add(new Route(method, split(pattern), handler));
    }

    /** Finds the handler and fills call.params; 404 for an unknown path, 405 for a known path with another method. */
    Handler find(Call call) {
        String[] parts = split(call.path);
        boolean pathKnown = false;
        for (Route route : routes) {
            Map<String, String> params = match(route.parts, parts);
            if (params == null) {
                continue;
            }
            pathKnown = true;
            if (route.method.equals(call.method)) {
                call.params.putAll(params);
                return route.handler;
            }
        }
        throw pathKnown ? new ApiError(405, "Method " + call.method + " is not allowed on " + call.path)
                : new ApiError(404, "No such endpoint: " + call.method + " " + call.path);
    }

    private static Map<String, String> match(String[] pattern, String[] parts) {
        if (pattern.length != parts.length) {
            return null;
        }
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < pattern.length; i++) {
            if (pattern[i].startsWith("{")) {
                // A path keeps "+" as it is; only %xx escapes are decoded.
                params.put(pattern[i].substring(1, pattern[i].length() - 1), URLDecoder.decode(parts[i].replace("+", "%2B"), StandardCharsets.UTF_8));
            } else if (!pattern[i].equals(parts[i])) {
                return null;
            }
        }
        return params;
    }

    private static String[] split(String path) {
        String trimmed = path.replaceAll("^/+|/+$", "");
        return trimmed.isEmpty() ? new String[0] : trimmed.split("/+");
    }
}
