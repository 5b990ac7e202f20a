/*
 * Connects WebSocket events to the StompClient by reading and writing its package-level status,
 * subscriptions, statusListener and connectHeaders. Opening the socket sends the STOMP CONNECT
 * frame. Each text message is parsed as a frame and dispatched by command, with CONNECTED moving
 * the client to CONNECTED and triggering resubscription. A close either finishes an app-initiated
 * disconnect or runs disconnect(true), and an error during CONNECTING moves the state to
 * DISCONNECTED_BY_EXTERNAL_FACTOR.
 */
package com.dalderen.websocket.stomp;

import android.util.Log;

import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFrame;

import com.dalderen.helpers.ThreadHelper;

import java.util.List;
import java.util.Map;

class StompSocketListener extends WebSocketAdapter {

    final StompClient stompClient;

    StompSocketListener(StompClient stompClient) {
        this.stompClient = stompClient;
    }

    // Called when the WebSocket connection has been closed.
    @Override
    public void onDisconnected(WebSocket websocket, WebSocketFrame serverCloseFrame, WebSocketFrame clientCloseFrame, boolean closedByServer) throws Exception {
        Log.e("com.dalderen", "WebSocket onDisconnected: closedByServer = " + closedByServer);
        if (serverCloseFrame != null){
            Log.e("com.dalderen", "ServerCloseFrame:: reason: " + serverCloseFrame.getCloseReason() + " :: payload: " + serverCloseFrame.getPayloadText());
        }
        if (clientCloseFrame != null){
            Log.e("com.dalderen","ClientCloseFrame:: reason: " + clientCloseFrame.getCloseReason() + " :: payload: " + clientCloseFrame.getPayloadText());
        }

        // An app-initiated close goes through finishDisconnect. Any other close uses
        // disconnect(true), which empties subscriptions and notifies the listener.
        if (stompClient.status == ConnectionState.DISCONNECTED_BY_APP){
            stompClient.finishDisconnect();
        }else{
            Log.w(StompClient.TAG, "Problem : Web Socket disconnected by " + (closedByServer ? "server" : "external factor"));

            stompClient.disconnect(true);
        }
    }

    // Called for every text message; parses it as a STOMP frame.
    @Override
    public void onTextMessage(WebSocket websocket, String message) throws Exception {
        // Incoming frames are split on newlines. Each header line is split at its first colon, so
        // header values may contain colons.
        StompFrame frame = StompFrame.parse(message);
        switch (frame.getCommand()) {
            case "MESSAGE":
                // MESSAGE frames are routed by their "subscription" header, which matches ids that
                // StompClient generated. Unknown ids are logged and dropped.
                String subscriptionId = frame.getHeaders().get("subscription");
                Subscription subscription = stompClient.subscriptions.get(subscriptionId);

                MessageHandler handler = subscription != null ? subscription.getListener() : null;

                if (handler != null) {
                    handler.onMessage(frame.getHeaders(), frame.getBody());
                } else {
                    Log.w(StompClient.TAG, "Error : Subscription [ " + subscriptionId + "] not found");
                }
                break;
            case "RECEIPT":
                break;
            case "CONNECTED":
                // The state is set before resubscribeAll runs, because resubscribeAll does nothing
                // unless the state is CONNECTED.
                stompClient.status = ConnectionState.CONNECTED;
                stompClient.statusListener.onStateChanged(ConnectionState.CONNECTED);
                // The resubscription is handed to ThreadHelper.runInBackground instead of being
                // sent from this callback.
                ThreadHelper.runInBackground(v->stompClient.resubscribeAll());
                break;
            case "ERROR":
                Log.e(StompClient.TAG, "Error : Headers = " + frame.getHeaders() + ", Body = " + frame.getBody());
                // ERROR changes the state only during CONNECTING, and the status listener is not
                // told of the change.
                if (ConnectionState.CONNECTING.equals(stompClient.status)){
                    stompClient.status = ConnectionState.DISCONNECTED_BY_EXTERNAL_FACTOR;
                }
                break;
            default:
                Log.w("com.dalderen", "Unknown STOMP command received: " + frame.getCommand());
                break;
        }
    }

    // Called once the socket is open; starts the STOMP handshake.
    @Override
    public void onConnected(WebSocket websocket, Map<String, List<String>> headers) throws Exception {
        // put overwrites the same key in the client's shared headers, so repeated reconnects send
        // a single accept-version header.
        stompClient.connectHeaders.put("accept-version", "1.1,1.0");
        stompClient.sendFrame("CONNECT", stompClient.connectHeaders, null);
    }

    // Called on a WebSocket error.
    @Override
    public void onError(WebSocket websocket, WebSocketException cause) throws Exception {
        Log.e(StompClient.TAG, "WebSocket Error : " + cause.getMessage(), cause);
        // As with ERROR frames, only a CONNECTING client changes state, and the status listener is
        // not notified.
        if (ConnectionState.CONNECTING.equals(stompClient.status)){
            stompClient.status = ConnectionState.DISCONNECTED_BY_EXTERNAL_FACTOR;
        }
    }

}
