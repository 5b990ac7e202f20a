/*
 * Holds the contact, the STOMP client and the view model given at construction, and on each run
 * passes the same contact and client to ChatViewModel.queryUserStatus.
 */
package com.dalderen.tasks;

import android.content.Context;

import com.dalderen.chat.model.ChatContact;
import com.dalderen.websocket.stomp.StompClient;
import com.dalderen.viewmodel.ChatViewModel;

import java.util.TimerTask;

/**
 * Timer job that queries one contact's user status through the view model when the timer fires.
 */
public class MessageSendTask extends TimerTask {
    private final Context context;
    private ChatContact chatContact;
    private ChatViewModel chatViewModel;
    private StompClient stompClient;

    public MessageSendTask(Context context, ChatContact chatContact, StompClient stompClient, ChatViewModel chatViewModel) {
        this.context = context;
        this.chatContact = chatContact;
        this.stompClient = stompClient;
        this.chatViewModel = chatViewModel;
    }

    @Override
    public void run() {
        // The view model is called without a null check, so it must be non-null when the task is
        // built.
        chatViewModel.queryUserStatus(chatContact, stompClient);
    }
}
