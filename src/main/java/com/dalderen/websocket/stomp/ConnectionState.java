/*
 * Lifecycle states of a StompClient connection, starting from NO_OP.
 */
package com.dalderen.websocket.stomp;

public enum ConnectionState {
    NO_OP,
    CONNECTED,
    CONNECTING,
    DISCONNECTED_BY_EXTERNAL_FACTOR,
    DISCONNECTED_BY_APP
}
