/*
 * Fourteen socket message kinds. The new, delivered and delete kinds each have an ack constant,
 * and each query has request and response forms.
 */
package com.dalderen.events;

public enum WebSocketMessageType {
    CHAT_MESSAGE_UPDATE,
    CHAT_MESSAGE_NEW,
    CHAT_MESSAGE_NEW_ACK,
    CHAT_MESSAGE_DELIVERED,
    CHAT_MESSAGE_DELIVERED_ACK,
    CHAT_MESSAGE_DELETE,
    CHAT_MESSAGE_DELETE_ACK,
    USER_STATUS_QUERY_REQUEST,
    USER_STATUS_QUERY_RESPONSE,
    MESSAGE_STATUS_QUERY_REQUEST,
    MESSAGE_STATUS_QUERY_RESPONSE,
    GENERIC,
    ERROR,
    HEARTBEAT;
}
