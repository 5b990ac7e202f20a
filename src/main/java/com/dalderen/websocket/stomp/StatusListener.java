/*
 * Callback receiving the connection states that StompClient reports to it.
 */
package com.dalderen.websocket.stomp;

@FunctionalInterface
public interface StatusListener {
    void onStateChanged(ConnectionState status);
}
