// Stand-in server: the STOMP-over-websocket endpoint /core/app/ws (CONNECT, SUBSCRIBE /user/client/topic, SEND /app/send and /topic/heartbeat, MESSAGE frames).
package com.dalderen.standin;

import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.WebSocketListener;
import org.eclipse.jetty.websocket.servlet.ServletUpgradeRequest;
import org.eclipse.jetty.websocket.servlet.ServletUpgradeResponse;
import org.eclipse.jetty.websocket.servlet.WebSocketCreator;

import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Frames follow what the app's websocket/stomp/StompFrame.parse can read: LF line ends, every
 * header "key:value" with a non-empty value and no second ':', a one-line JSON body
 * {"event", "payload"} and a NUL at the end. No heart-beats are negotiated or sent, since the
 * client cannot parse a bare "\n" frame.
 */
final class Stomp implements Chat.Outbox, WebSocketCreator {

    static final String USER_TOPIC = "/user/client/topic";

    private final Store store;
    private final Auth auth;
    private final Chat chat;
    private final List<Connection> connections = new CopyOnWriteArrayList<>();
    private final AtomicLong messageIds = new AtomicLong();

    Stomp(Store store, Auth auth, Chat chat) {
        this.store = store;
        this.auth = auth;
        this.chat = chat;
    }

    /** The upgrade request must carry Authorization: Bearer <valid access token>; 401 otherwise. */
    @Override
    public Object createWebSocket(ServletUpgradeRequest request, ServletUpgradeResponse response) {
        String deviceId;
        synchronized (store) {
            try {
                deviceId = auth.bearerDevice(request.getHeader("Authorization")).deviceId;
            } catch (ApiError e) {
                deviceId = null;
                try {
                    response.sendError(401, e.getMessage());
                } catch (Exception ignored) {
                    // the client has gone; nothing to answer
                }
            }
        }
        return deviceId == null ? null : new Connection(deviceId);
    }

    @Override
    public void send(long userId, String event, Map<String, Object> payload) {
        for (Connection connection : connections) {
            if (connection.userId() == userId) {
                connection.message(event, payload);
            }
        }
    }

    @Override
    public boolean isConnected(long userId) {
        for (Connection connection : connections) {
            if (connection.userId() == userId && connection.topicSubscription != null) {
                return true;
            }
        }
        return false;
    }

    /** One websocket; its user is looked up through the device each time (a verify can move a device to another user). */
    final class Connection implements WebSocketListener {
        private final String deviceId;
        private Session session;
        /** The client's subscription id for /user/client/topic; MESSAGE frames must carry it. */
        private volatile String topicSubscription;

        Connection(String deviceId) {
            this.deviceId = deviceId;
        }

        long userId() {
            Store.Device device = store.devices.get(deviceId);
            return device == null ? -1 : device.userId;
        }

        @Override
        public void onWebSocketConnect(Session session) {
            this.session = session;
            connections.add(this);
        }

        @Override
        public void onWebSocketClose(int statusCode, String reason) {
            connections.remove(this);
        }

        @Override
        public void onWebSocketError(Throwable cause) {
            connections.remove(this);
        }

        @Override
        public void onWebSocketBinary(byte[] payload, int offset, int len) {
            // the app sends text frames only
        }

        @Override
        public void onWebSocketText(String text) {
            // One websocket message may hold several frames, each ended by NUL.
            for (String frame : text.replace("\r\n", "\n").split("\u0000")) {
                String trimmed = frame.replaceFirst("^\n+", "");
                if (!trimmed.isEmpty()) {
                    synchronized (store) {
                        frame(trimmed);
                    }
                }
            }
        }

        private void frame(String frame) {
            int end = frame.indexOf("\n\n");
            String head = end < 0 ? frame : frame.substring(0, end);
            String body = end < 0 ? "" : frame.substring(end + 2);
            String[] lines = head.split("\n");
            String command = lines[0].trim();
            Map<String, String> headers = new LinkedHashMap<>();
            for (int i = 1; i < lines.length; i++) {
                int colon = lines[i].indexOf(':');
                if (colon > 0) {
                    headers.putIfAbsent(lines[i].substring(0, colon).trim(), lines[i].substring(colon + 1).trim());
                }
            }
            Store.User me = store.users.get(userId());
            if (me != null) {
                me.lastSeen = Instant.now();
            }
            switch (command) {
                case "CONNECT":
                    raw("CONNECTED\nversion:1.1\nheart-beat:0,0\n\n");
                    break;
                case "SUBSCRIBE":
                    if (USER_TOPIC.equals(headers.get("destination")) && headers.get("id") != null) {
                        topicSubscription = headers.get("id");
                        if (me != null) {
                            chat.replayPending(me);
                        }
                    }
                    break;
                case "UNSUBSCRIBE":
                    if (headers.get("id") != null && headers.get("id").equals(topicSubscription)) {
                        topicSubscription = null;
                    }
                    break;
                case "SEND":
                    send(me, headers, body);
                    break;
                default:
                    // DISCONNECT, ACK, NACK, BEGIN, COMMIT, ABORT: the app sends none of these.
                    break;
            }
        }

        private void send(Store.User me, Map<String, String> headers, String body) {
            String destination = headers.get("destination");
            if (!"/app/send".equals(destination) && !"/topic/heartbeat".equals(destination)) {
                raw("ERROR\nmessage:Unknown destination\n\n");
                return;
            }
            Map<String, Object> request;
            try {
                request = Json.parseObject(body);
            } catch (ApiError e) {
                raw("ERROR\nmessage:Body is not a JSON object\n\n");
                return;
            }
            String event = Json.str(request.get("event"));
            @SuppressWarnings("unchecked")
            Map<String, Object> payload = request.get("payload") instanceof Map ? (Map<String, Object>) request.get("payload") : new LinkedHashMap<>();
            try {
                if (headers.get("Authorization") != null) {
                    auth.bearerDevice(headers.get("Authorization"));
                }
                if (me == null) {
                    throw new ApiError(401, "Unknown user");
                }
                Map<String, Object> answer = chat.handle(me, event, payload);
                if (!"GENERIC".equals(answer.get("event"))) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> answerPayload = (Map<String, Object>) answer.get("payload");
                    message((String) answer.get("event"), answerPayload);
                }
            } catch (ApiError e) {
                message("ERROR", Json.obj("code", e.status, "message", e.getMessage(),
                        "messageId", Json.str(payload.get("messageId")), "originalEvent", event));
            }
        }

        /** A MESSAGE frame on the client's topic subscription; dropped when the client has not subscribed. */
        void message(String event, Map<String, Object> payload) {
            String subscription = topicSubscription;
            if (subscription == null) {
                return;
            }
            raw("MESSAGE\nsubscription:" + subscription + "\ndestination:" + USER_TOPIC
                    + "\nmessage-id:" + messageIds.incrementAndGet() + "\ncontent-type:application/json\n\n"
                    + Json.write(Chat.event(event, payload)));
        }

        private void raw(String frameWithoutNul) {
            Session s = session;
            if (s != null && s.isOpen()) {
                s.getRemote().sendStringByFuture(frameWithoutNul + "\u0000");
            }
        }
    }
}
