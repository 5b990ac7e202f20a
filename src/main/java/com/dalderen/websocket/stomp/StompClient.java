/*
 * STOMP client over a WebSocket. It keeps the connection status, the subscriptions keyed by id and
 * the CONNECT headers, which StompSocketListener reads and writes. connect opens the socket and
 * sets CONNECTING, and the listener then sends CONNECT, marks the client CONNECTED on the server's
 * reply and resends stored subscriptions. subscribe, unsubscribe and send put frames on the wire
 * only while CONNECTED, and send throws otherwise. An external disconnect clears all
 * subscriptions, so callers must subscribe again after reconnecting.
 */
package com.dalderen.websocket.stomp;

import android.content.Context;
import android.util.Log;

import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketState;

import com.dalderen.helpers.ConnectionStatus;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class StompClient {

    final static String TAG = "e";
    ConnectionState status;
    StatusListener statusListener;
    Map<String, String> connectHeaders;

    Map<String, Subscription> subscriptions;
    private WebSocket socket;
    private String url;
    private int reconnectAttempts;
    /**
     * Largest piece sent in one WebSocket frame, 16 * 1024 = 16384 characters.
     */
    private int maxFrameSize;
    private Map<String, String> socketHeaders;

    /**
     * The listener must be non-null because it is told of NO_OP during construction. The socket is
     * created here and configured once with the headers, the deflate extension and the STOMP
     * listener.
     */
    public StompClient(String url, Map<String, String> socketHeaders, StatusListener statusListener) throws IOException {
        super();
        this.status = ConnectionState.NO_OP;
        this.connectHeaders = new HashMap<>();
        this.reconnectAttempts = 0;
        this.maxFrameSize = 16 * 1024; // 16k
        this.subscriptions = new HashMap<>();
        this.statusListener = statusListener;
        this.statusListener.onStateChanged(this.status);
        this.url = url;
        this.socketHeaders = socketHeaders;
        final WebSocketFactory factory = new WebSocketFactory();
        factory.setConnectionTimeout(0);
        this.socket = factory.createSocket(url);
        configureSocket();
    }

    private void sendSubscribe(Map<String, String> headers) {
        sendFrame("SUBSCRIBE", headers, null);
    }

    /**
     * Clears subscriptions locally without sending UNSUBSCRIBE and marks the state
     * DISCONNECTED_BY_EXTERNAL_FACTOR. The listener is told only when notifyListener is true.
     */
    void disconnect(boolean notifyListener) {
        clearSubscriptions();
        status = ConnectionState.DISCONNECTED_BY_EXTERNAL_FACTOR;

        if (notifyListener) {
            statusListener.onStateChanged(status);
        }

    }

    /**
     * Frames longer than maxFrameSize are cut into pieces. For example, 40000 characters go out as
     * 16384, 16384 and then 7232 with the final flag set.
     */
    final void sendFrame(String command, Map<String, String> headers, String body) {
        String actualFrame = StompFrame.build(command, headers, body);
        if (actualFrame.length() > maxFrameSize) {
            // Large frames are sent in pieces; the last piece finishes the message
            do {
                if (actualFrame.length() <= this.maxFrameSize) {
                    socket.sendContinuation(actualFrame, true);
                    actualFrame = "";
                } else {
                    socket.sendContinuation(actualFrame.substring(0, this.maxFrameSize));
                    actualFrame = actualFrame.substring(this.maxFrameSize);
                }

            } while (actualFrame.length() > 0);
        } else {
            socket.sendText(actualFrame);
        }
    }

    private void clearSubscriptions() {
        subscriptions.clear();
    }

    private void configureSocket() {
        for (Map.Entry<String, String> headerEntry : socketHeaders.entrySet()){
            socket.addHeader(headerEntry.getKey(), headerEntry.getValue());
        }

        socket.addExtension("permessage-deflate");
        socket.addListener(new StompSocketListener(this));
    }

    /**
     * Acts only when the state is DISCONNECTED_BY_APP. Because the state is then not CONNECTED,
     * unsubscribeAll just empties the map without sending frames.
     */
    final void finishDisconnect() {
        if (status.equals(ConnectionState.DISCONNECTED_BY_APP)) {
            socket.sendClose();
            unsubscribeAll();
            statusListener.onStateChanged(status);
        }
    }

    /**
     * Reuses each stored id, so incoming MESSAGE frames still match the map keys. This does
     * nothing unless CONNECTED.
     */
    final void resubscribeAll() {
        if (status.equals(ConnectionState.CONNECTED)){
            // Send SUBSCRIBE again for every stored subscription
            for (Subscription subscription : subscriptions.values()){
                Map<String, String> headers = new HashMap<>();
                headers.put("id", subscription.getId());
                headers.put("destination", subscription.getDestination());

                sendSubscribe(headers);
            }
        }
    }

    /**
     * Returns without connecting when already CONNECTED or when there is no network. A socket that
     * has left the CREATED state is replaced through recreate before connecting.
     */
    public void connect(Context context) throws Exception {
        if (status.equals(ConnectionState.CONNECTED) || !ConnectionStatus.isNetworkConnected(context)) {
            return;
        }

        if (!WebSocketState.CREATED.equals(socket.getState())){
            socket = socket.recreate(0);
        }
        socket.connect();
        // The state becomes CONNECTING only after socket.connect() returns. The listener sets
        // CONNECTED when the server's CONNECTED frame arrives.
        status = ConnectionState.CONNECTING;
    }

    /**
     * Drops all earlier subscriptions first, so at most one stays stored. Errors from that step
     * are logged and ignored. The caller's Subscription gets a fresh "sub-<uuid>-<millis>" id.
     */
    public void subscribe(Subscription subscription) {

        try{
            unsubscribeAll();
        }catch (Exception e) {
            Log.e("com.dalderen", "Error during unsubscribe in subscribe: " + e.getMessage(), e);
        }

        subscription.setId("sub-" + UUID.randomUUID().toString() + "-" + System.currentTimeMillis());
        subscriptions.put(subscription.getId(), subscription);

        // When not CONNECTED the subscription is only stored, and resubscribeAll sends it once the
        // server answers CONNECTED.
        if (status.equals(ConnectionState.CONNECTED)) {
            Map<String, String> headers = new HashMap<>();
            headers.put("id", subscription.getId());
            headers.put("destination", subscription.getDestination());

            sendSubscribe(headers);
        }
    }

    /**
     * Does nothing, and leaves the map entry in place, unless CONNECTED.
     */
    public void unsubscribe(String subscriptionId) {
        if (status.equals(ConnectionState.CONNECTED)) {
            Map<String, String> headers = new HashMap<>();
            headers.put("id", subscriptionId);
            subscriptions.remove(subscriptionId);

            sendFrame("UNSUBSCRIBE", headers, null);
        }
    }

    /**
     * Throws StompException when not CONNECTED. Null headers become a new map and a null message
     * becomes "".
     */
    public void send(String destination, Map<String, String> headers, String message) {
        if (status.equals(ConnectionState.CONNECTED)) {
            if (headers == null) {
                headers = new HashMap<>();
            }

            if (message == null) {
                message = "";
            }

            // Overwrites any destination already in the caller's map, and the caller's map is
            // changed.
            headers.put("destination", destination);
            sendFrame("SEND", headers, message);
        } else {
            throw new StompException("WebSocket is not connected. Current status is " + status.name());
        }
    }

    public boolean isConnected() {
        return ConnectionState.CONNECTED.equals(status);
    }

    /**
     * Sends UNSUBSCRIBE for each entry only while CONNECTED, but empties the map in every state.
     */
    public void unsubscribeAll() {
        if (status.equals(ConnectionState.CONNECTED)) {
            for (Subscription subscription : subscriptions.values()) {
                unsubscribe(subscription.getId());
            }
        }

        if (subscriptions != null) {
            subscriptions.clear();
        }
    }


}
