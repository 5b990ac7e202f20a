/*
 * Receives each frame on the user topic subscription made by Application.connectWebSocket, parses
 * its JSON body into a generic map, wraps that as a WebSocketResponse and passes it with the
 * stored context to Application.dispatchWebSocketEvent.
 */
package com.dalderen;

import android.content.Context;

import com.google.gson.Gson;

import com.dalderen.helpers.ResponseParser;
import com.dalderen.response.server.WebSocketResponse;
import com.dalderen.websocket.stomp.MessageHandler;

import java.util.Map;

final class SocketEventHandler implements MessageHandler {
    final Context context;

    SocketEventHandler(Context context) {
        this.context = context;
    }

    @Override
    public void onMessage(Map<String, String> headers, String payload) {
        // Frame headers are not used.
        final WebSocketResponse response = ResponseParser.parseWebSocketResponse(new Gson().fromJson(payload, Map.class));
        Application.dispatchWebSocketEvent(context, response);
    }
}
