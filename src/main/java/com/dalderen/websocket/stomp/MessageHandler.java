/*
 * Receives headers and body of MESSAGE frames routed by subscription.
 */
package com.dalderen.websocket.stomp;

import java.util.Map;

public interface MessageHandler {
    void onMessage(Map<String, String> headers, String body);
}
