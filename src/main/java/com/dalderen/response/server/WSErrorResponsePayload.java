package com.dalderen.response.server;

/**
 * Payload of an ERROR socket event: the status code, a description, and the message and event
 * that failed.
 */
public class WSErrorResponsePayload {

    private int code;
    private String message;
    /**
     * messageId and originalEvent let the sender match an error to the message and event it sent.
     */
    private String messageId;
    private String originalEvent;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getOriginalEvent() {
        return originalEvent;
    }

    public void setOriginalEvent(String originalEvent) {
        this.originalEvent = originalEvent;
    }
}
