/*
 * Runs as a java.util.Timer job: on each run, for a registered user, it first asks
 * WebSocketConnector to connect. If the network is up and the application-wide WebSocket client
 * exists and reports connected, it then sends a heartbeat through a ChatSyncService, passing the
 * default shared preferences; both the service and the preferences are created once in the
 * constructor.
 */
package com.dalderen.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.dalderen.Application;
import com.dalderen.chat.ChatSyncService;
import com.dalderen.helpers.CommonUtils;
import com.dalderen.helpers.ConnectionStatus;
import com.dalderen.helpers.WebSocketConnector;

import java.util.TimerTask;

public class HeartBeatTask extends TimerTask {
    private final Context context;
    private ChatSyncService chatSender;
    private SharedPreferences preferences;
    private String sessionId;

    public HeartBeatTask(Context context, String sessionId) {
        this.context = context;
        this.chatSender = new ChatSyncService(this.context);
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        this.sessionId = sessionId;
    }

    @Override
    public void run() {
        if (CommonUtils.isRegisteredUser()) {
            // The connect attempt happens on every run, before the checks below decide whether a
            // heartbeat goes out.
            WebSocketConnector.connectWebSocket(this.context);
            if (ConnectionStatus.isNetworkConnected(this.context) && Application.getWebSocketClient() != null && Application.isWebSocketConnected()) {
                    if (chatSender != null && preferences != null) {
                        // Exceptions are logged and swallowed, because an exception escaping a
                        // TimerTask's run ends the Timer's thread and stops every later heartbeat.
                        try {
                            chatSender.sendHeartbeat(preferences, Application.getWebSocketClient());
                        } catch (Exception ex) {
                            Log.e("com.dalderen", "Exception occurred while sending heart beat to WS: " + ex.getMessage(), ex);
                        }
                    }
            }
        }
    }
}
