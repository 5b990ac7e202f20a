/*
 * Unchecked error that StompClient.send throws when the client is not CONNECTED.
 */
package com.dalderen.websocket.stomp;

public class StompException extends RuntimeException {

    public StompException(String message) {
        super(message);
    }
}
