/*
 * Pairs a destination with its message handler. StompClient.subscribe assigns the id, which then
 * serves as the map key, the STOMP "id" header and the routing key for incoming MESSAGE frames.
 */
package com.dalderen.websocket.stomp;

public class Subscription {

    private String destination;
    private MessageHandler listener;
    private String id;

    public Subscription(String destination, MessageHandler listener) {
        this.destination = destination;
        this.listener = listener;
    }

    public MessageHandler getListener() {
        return listener;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDestination() {
        return destination;
    }

    public String getId() {
        return id;
    }
}
