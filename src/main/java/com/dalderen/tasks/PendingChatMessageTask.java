/*
 * On each timer run for a registered user, either sends every pending chat message over a STOMP
 * client or, when no connected client is available, starts two background fetches for unread
 * messages and unacknowledged delivered messages. The STOMP client is requested in the constructor
 * and requested again on later runs while it is still null; the service, the repositories and the
 * preferences are created once. A pending message whose contact is missing or has a blank userId
 * or contactUserId is stored as FAILED instead of being sent.
 */
package com.dalderen.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.dalderen.Application;
import com.dalderen.chat.ChatSyncService;
import com.dalderen.chat.model.ChatContact;
import com.dalderen.chat.model.ChatMessage;
import com.dalderen.events.MessageStatus;
import com.dalderen.websocket.stomp.StompClient;
import com.dalderen.helpers.CommonUtils;
import com.dalderen.helpers.ThreadHelper;
import com.dalderen.repository.ChatContactRepository;
import com.dalderen.repository.ChatMessageRepository;
import org.apache.commons.lang3.StringUtils;

import java.util.List;
import java.util.TimerTask;

public class PendingChatMessageTask extends TimerTask {
    private final Context context;
    private ChatSyncService chatSender;
    private ChatContactRepository contactRepository;
    private ChatMessageRepository pendingRepository;
    private StompClient stompClient;
    private SharedPreferences preferences;

    public PendingChatMessageTask(Context context) {
        this.context = context;
        this.stompClient = connectStomp();
        this.chatSender = new ChatSyncService(this.context);
        this.contactRepository = new ChatContactRepository(this.context);
        this.pendingRepository = new ChatMessageRepository(this.context);
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this.context);

    }

    /**
     * Returns null unless the user is registered and the WebSocket already reports connected, and
     * also returns null when Application.connectWebSocket throws; callers treat null as "no client
     * yet".
     */
    private StompClient connectStomp() {
        if (CommonUtils.isRegisteredUser()) {
            if (Application.isWebSocketConnected()) {
                try {
                    return Application.connectWebSocket(this.context);
                } catch (Exception ex) {
                    Log.e("com.dalderen", "Exception while getting connected stomp in WebSocketPendingMessageTask: " + ex.getMessage(), ex);
                }
            }
        }
        return null;
    }

    @Override
    public void run() {
        Log.d("com.dalderen", "PendingChatMessageTask called");
        if (CommonUtils.isRegisteredUser()) {
            // The constructor can leave the client null, so each run retries until a client is
            // obtained.
            if (this.stompClient == null) {
                this.stompClient = connectStomp();
            }

            // Both conditions are needed, because a client obtained on an earlier run can still be
            // held after the socket has disconnected.
            if (this.stompClient != null && Application.isWebSocketConnected()) {
                Log.d("com.dalderen", "PendingChatMessageTask: wsConnected true");
                List<ChatMessage> pendingMessages = this.pendingRepository.getPendingMessages();
                // An empty pending list sends nothing and leaves this run with no further work.
                for (ChatMessage message : pendingMessages) {
                    ChatContact chatContact = this.contactRepository.findById(message.getContactId());
                    // StringUtils.isBlank treats null, empty and whitespace-only ids alike, so any
                    // of them marks the message FAILED.
                    if (chatContact == null || StringUtils.isBlank(chatContact.getUserId()) || StringUtils.isBlank(chatContact.getContactUserId())) {
                        // The FAILED status is stored, so the message leaves the pending list.
                        message.setStatus(MessageStatus.FAILED.name());
                        this.pendingRepository.updateMessage(message);
                    } else {
                        // Passes the contact's userId and then its contactUserId, in that order,
                        // together with the shared preferences and the current client.
                        this.chatSender.sendNewChatMessage(preferences, message, stompClient, chatContact.getUserId(), chatContact.getContactUserId());
                    }
                }
            } else {
                Log.d("com.dalderen", "Checking for UnreadChatMessages and Unack in PendingChatMessageWorker");
                // The two fetches are started as separate background jobs with no ordering between
                // them, and each receives null as its third argument.
                ThreadHelper.runInBackground((v) -> {
                    ChatSyncService.fetchUnreadChatMessages(this.context, preferences, null);
                });
                ThreadHelper.runInBackground((v) -> {
                    ChatSyncService.fetchUnackDeliveredMessages(this.context, preferences, null);
                });
            }
        }
    }
}
