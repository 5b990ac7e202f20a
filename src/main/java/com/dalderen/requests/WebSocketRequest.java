package com.dalderen.requests;

import java.util.Map;

/**
 * Body of a chat event sent over the socket or its HTTP fallback: an event name plus a payload
 * map, serialized as {"event": ..., "payload": {...}}.
 */
public class WebSocketRequest {

    private String event;
    /**
     * The keys are the event's fields. For example, OtherUser.sendMessage builds message,
     * messageId, recipientId and sentAt for CHAT_MESSAGE_NEW.
     */
    private Map<String, Object> payload;

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public void setPayload(Map<String, Object> payload) {
        this.payload = payload;
    }
}
