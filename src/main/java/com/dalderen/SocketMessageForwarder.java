package com.dalderen;

import com.dalderen.websocket.stomp.ConnectionState;
import com.dalderen.websocket.stomp.StatusListener;

/**
 * Passes socket state changes into the shared connectionState stream.
 */
final class SocketMessageForwarder implements StatusListener {

    @Override
    public void onStateChanged(ConnectionState state) {
        Application.connectionState.postValue(state);
    }
}
