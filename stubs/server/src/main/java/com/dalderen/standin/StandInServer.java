// Stand-in for the app's own server: REST (/basic/**, /core/app/**), the STOMP websocket (/core/app/ws) and file storage (/storage/**) on one port of 127.0.0.1.
package com.dalderen.standin;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.AbstractHandler;
import org.eclipse.jetty.server.handler.ContextHandler;
import org.eclipse.jetty.server.handler.HandlerList;
import org.eclipse.jetty.websocket.server.WebSocketHandler;
import org.eclipse.jetty.websocket.servlet.WebSocketServletFactory;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Start: mvn -q -f stubs/server/pom.xml compile exec:java
 * Port: the first argument, else -Dstandin.port, else the port of -Ddalderen.server, else 8765.
 * Prints one line when it is listening. Everything is kept in memory until it stops.
 */
public final class StandInServer {

    private static final boolean VERBOSE = Boolean.getBoolean("standin.verbose");

    public static void main(String[] args) throws Exception {
        // Jetty's own start-up lines would otherwise go to stderr at INFO.
        if (System.getProperty("org.eclipse.jetty.LEVEL") == null) {
            System.setProperty("org.eclipse.jetty.LEVEL", "WARN");
        }
        System.setProperty("org.eclipse.jetty.util.log.announce", "false");
        int port = port(args);

        Store store = new Store();
        Views views = new Views(store);
        Auth auth = new Auth(store, views);
        Chat chat = new Chat(store, views);
        Stomp stomp = new Stomp(store, auth, chat);
        chat.setOutbox(stomp);
        Router router = new Router();
        auth.register(router);
        chat.register(router);
        new Social(store, views).register(router);

        Server server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        connector.setPort(port);
        server.addConnector(connector);

        ContextHandler ws = new ContextHandler("/core/app/ws");
        ws.setAllowNullPathInfo(true);
        ws.setHandler(new WebSocketHandler() {
            @Override
            public void configure(WebSocketServletFactory factory) {
                factory.getPolicy().setIdleTimeout(60 * 60 * 1000L);
                factory.getPolicy().setMaxTextMessageSize(4 * 1024 * 1024);
                factory.setCreator(stomp);
            }
        });
        HandlerList handlers = new HandlerList();
        handlers.addHandler(ws);
        handlers.addHandler(new Rest(store, auth, router));
        server.setHandler(handlers);
        server.start();

        System.out.println("stand-in server listening on http://127.0.0.1:" + connector.getLocalPort());
        System.out.flush();
        server.join();
    }

    private static int port(String[] args) {
        if (args.length > 0) {
            return Integer.parseInt(args[0]);
        }
        if (System.getProperty("standin.port") != null) {
            return Integer.parseInt(System.getProperty("standin.port"));
        }
        String server = System.getProperty("dalderen.server");
        if (server != null && URI.create(server).getPort() > 0) {
            return URI.create(server).getPort();
        }
        return 8765;
    }

    /** Every plain HTTP request: storage, or a route answered with {"data": ...} / {message, errors}. */
    private static final class Rest extends AbstractHandler {
        private final Store store;
        private final Auth auth;
        private final Router router;

        Rest(Store store, Auth auth, Router router) {
            this.store = store;
            this.auth = auth;
            this.router = router;
        }

        @Override
        public void handle(String target, Request base, HttpServletRequest request, HttpServletResponse response) throws IOException {
            base.setHandled(true);
            String path = request.getRequestURI();
            byte[] bytes = request.getInputStream().readAllBytes();
            int status;
            Object answer;
            if (path.startsWith("/storage/")) {
                storage(request, response, path.substring("/storage/".length()), bytes);
                return;
            }
            Map<String, String> headers = new HashMap<>();
            for (String name : Collections.list(request.getHeaderNames())) {
                headers.put(name.toLowerCase(Locale.ROOT), request.getHeader(name));
            }
            Router.Call call = new Router.Call(request.getMethod(), path, request.getQueryString(),
                    new String(bytes, StandardCharsets.UTF_8), headers);
            try {
                synchronized (store) {
                    auth.checkSignature(call);
                    if (path.startsWith("/core/app/")) {
                        call.device = auth.bearerDevice(call.header("Authorization"));
                        call.me = auth.userOf(call.device);
                    }
                    answer = Json.obj("data", router.find(call).handle(call));
                }
                status = 200;
            } catch (ApiError e) {
                status = e.status;
                answer = Json.error(e.getMessage());
            } catch (RuntimeException e) {
                e.printStackTrace();
                status = 500;
                answer = Json.error("Server error: " + e);
            }
            if (VERBOSE || status >= 500) {
                System.err.println(call.method + " " + path + (call.rawQuery != null ? "?" + call.rawQuery : "") + " -> " + status);
            }
            writeJson(response, status, answer);
        }

        /** PUT stores any bytes under the path; GET serves them back with a type from the extension. */
        private void storage(HttpServletRequest request, HttpServletResponse response, String key, byte[] bytes) throws IOException {
            if (key.isEmpty()) {
                writeJson(response, 404, Json.error("No file path"));
                return;
            }
            synchronized (store) {
                if ("PUT".equals(request.getMethod())) {
                    Store.StoredFile file = new Store.StoredFile();
                    file.bytes = bytes;
                    file.contentType = contentType(key);
                    store.files.put(key, file);
                    String url = "http://" + request.getHeader("Host") + "/storage/" + key;
                    writeJson(response, 200, Json.obj("data", Json.obj("path", key, "size", bytes.length, "contentType", file.contentType, "url", url)));
                } else if ("GET".equals(request.getMethod())) {
                    Store.StoredFile file = store.files.get(key);
                    if (file == null) {
                        writeJson(response, 404, Json.error("No such file"));
                    } else {
                        write(response, 200, file.contentType, file.bytes);
                    }
                } else {
                    writeJson(response, 405, Json.error("PUT or GET only"));
                }
            }
        }

        private static String contentType(String key) {
            String name = key.toLowerCase(Locale.ROOT);
            String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "";
            switch (ext) {
                case "jpg": case "jpeg": return "image/jpeg";
                case "png": return "image/png";
                case "gif": return "image/gif";
                case "webp": return "image/webp";
                case "mp4": return "video/mp4";
                case "3gp": return "video/3gpp";
                case "webm": return "video/webm";
                case "mov": return "video/quicktime";
                case "txt": return "text/plain;charset=utf-8";
                case "html": return "text/html;charset=utf-8";
                case "json": return "application/json;charset=utf-8";
                default: return "application/octet-stream";
            }
        }

        private static void writeJson(HttpServletResponse response, int status, Object answer) throws IOException {
            write(response, status, "application/json;charset=utf-8", Json.write(answer).getBytes(StandardCharsets.UTF_8));
        }

        private static void write(HttpServletResponse response, int status, String type, byte[] body) throws IOException {
            response.setStatus(status);
            response.setContentType(type);
            response.setContentLength(body.length);
            response.getOutputStream().write(body);
        }
    }
}
