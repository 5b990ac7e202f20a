package com.dalderen;

import com.dalderen.websocket.stomp.ConnectionState;
import com.dalderen.websocket.stomp.StatusListener;

/**
 * Passes socket state changes into the shared rawMessages stream.
 */
final class SocketMessageForwarder implements StatusListener {

    @Override
    public void onStateChanged(ConnectionState state) {
        Application.rawMessages.postValue(state);
    }
}
