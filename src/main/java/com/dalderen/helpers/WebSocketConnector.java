/*
 * Connects the app's WebSocket through Application unless it already reports a connection, and
 * logs any failure. synchronized keeps two callers of this method from both passing the check and
 * connecting twice.
 */
package com.dalderen.helpers;

import android.content.Context;
import android.util.Log;

import com.dalderen.Application;

public class WebSocketConnector {
    public synchronized static void connectWebSocket(final Context appContext) {
        if( !Application.isWebSocketConnected() ) {
            try {
                Application.connectWebSocket(appContext);
            } catch (Exception exception) {
                Log.e("com.dalderen", "Exception occurred while connecting to WebSocket server: " + exception.getMessage(), exception);
            }
        }
    }
}
