/*
 * Models a WebSocket message as an event name plus a map payload. The static factories take the
 * event from WebSocketMessageType constant names, so receivers can match on those names, while the
 * two-argument constructor and setEvent accept any string.
 */
package com.dalderen.response.server;

import com.dalderen.events.WebSocketMessageType;

import java.util.HashMap;
import java.util.Map;

public class WebSocketResponse {

    private String event;
    private Map<String,Object> payload;

    public WebSocketResponse() {}

    public WebSocketResponse(String event, Map<String, Object> payload) {
        this.event = event;
        this.payload = payload;
    }

    /**
     * The ERROR payload carries the failed event under originalEvent and the message cloud id
     * under messageId, next to code and a description under message.
     */
    public static WebSocketResponse buildErrorResponseForHttpChatMessage(String event,
                                                                         String code,
                                                                         String messageCloudId,
                                                                         String errorDescription) {
        Map<String, Object> payload = new HashMap<>();
        payload.put("code", code);
        // The passed event goes into the payload, not into the event field, which is set to ERROR
        // below.
        payload.put("originalEvent", event);
        payload.put("messageId", messageCloudId);
        payload.put("message", errorDescription);

        WebSocketResponse webSocketResponse = new WebSocketResponse();
        webSocketResponse.setEvent(WebSocketMessageType.ERROR.name());
        webSocketResponse.setPayload(payload);

        return webSocketResponse;
    }

    public static WebSocketResponse chatMessageDelivered(Map<String,Object> payload) {
        // Wraps the caller's map as is, without copying, so later edits to that map change this
        // response.
        return new WebSocketResponse(WebSocketMessageType.CHAT_MESSAGE_DELIVERED.name(), payload);
    }

    public static WebSocketResponse chatMessageNew(Map<String,Object> payload) {
        return new WebSocketResponse(WebSocketMessageType.CHAT_MESSAGE_NEW.name(), payload);
    }

    public String getEvent() {
        return event;
    }

    public Map<String, Object> getPayload() {
        return payload;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public void setPayload(Map<String, Object> payload) {
        this.payload = payload;
    }

    @Override
    public String toString() {
        return "WebSocketResponse{" +
                "event='" + event + '\'' +
                ", payload=" + payload +
                '}';
    }
}
