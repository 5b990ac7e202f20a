/*
 * Runs one-to-one chat: resolving contacts, loading stored messages, and sending, deleting and
 * syncing messages. Sending and deleting update the local message and contact tables first. The
 * network work is then handed to ChatSyncService over the caller's StompClient on a background
 * thread, so the screen reflects the change before the server answers. Results come back on three
 * LiveData fields: newly sent messages, the batch read from the database, and the synced
 * conversation.
 */
package com.dalderen.viewmodel;

import android.app.Application;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.preference.PreferenceManager;

import com.dalderen.chat.model.ChatContact;
import com.dalderen.chat.model.ChatMessage;
import com.dalderen.events.ApiEvent;
import com.dalderen.events.MessageStatus;
import com.dalderen.helpers.ThreadHelper;
import com.dalderen.listeners.Patterns;
import com.dalderen.chat.ChatSyncService;
import com.dalderen.repository.ChatContactRepository;
import com.dalderen.repository.ChatMessageRepository;
import com.dalderen.response.ServiceResponse;
import com.dalderen.websocket.stomp.StompClient;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class ChatViewModel extends AndroidViewModel {

    private ChatSyncService chatService;
    private ChatMessageRepository messageDao;
    private ChatContactRepository contactDao;
    private SharedPreferences preferences;
    /**
     * The only use of this list here is handing it out through getMessages; the screen fills and
     * reads it.
     */
    private List<ChatMessage> messages = new ArrayList<>();

    private MutableLiveData<ServiceResponse> newMessageResponse = new MutableLiveData<>();
    private MutableLiveData<ServiceResponse> loadMessagesResponse = new MutableLiveData<>();
    private MutableLiveData<ServiceResponse> conversationResponse = new MutableLiveData<>();
    public ChatViewModel(Application application) {
        super(application);
        this.chatService = new ChatSyncService(application);
        this.messageDao = new ChatMessageRepository(application);
        this.contactDao = new ChatContactRepository(application);
        this.preferences = PreferenceManager.getDefaultSharedPreferences(application);
    }

    /**
     * Runs on the caller's thread and needs a non-null contact. If a row with the same user id
     * exists, that stored row is returned and the argument's other fields are ignored. Otherwise
     * the argument is saved, and whatever saveContact returns is the result.
     */
    public ChatContact resolveContact(ChatContact contact) {
        ChatContact ct = contactDao.findByUserId(contact.getUserId());
        if (ct != null) {
            return ct;
        }

        return contactDao.saveContact(contact);
    }

    public void loadMessages(long chatId) {
        ThreadHelper.runInBackground(unused -> {
            List<ChatMessage> messages = messageDao.getRecentMessages(chatId, 1000);
            // postValue is required here because this runs off the main thread. The event tag lets
            // observers tell this batch apart from other responses.
            loadMessagesResponse.postValue(ServiceResponse.successServiceResponse(ApiEvent.LOAD_CHAT_MESSAGE_FROM_DB, "", messages));
        });
    }

    public void queryUserStatus(ChatContact contact, StompClient stompClient) {
        // A null contact returns quietly, without logging and without a status query.
        if (contact == null) {
            return;
        }
        chatService.sendUserStatusQuery(preferences, contact, stompClient);
    }

    /**
     * Rejects a null contact, a missing or non-positive chat id, or a user id that StringUtils.isBlank flags,
     * before anything is stored.
     */
    public void sendMessage(ChatContact chatContact, String messageText, StompClient stompClient, ChatMessage repliedMessage) {
        if (chatContact == null || chatContact.getChatId() == null ||
                chatContact.getChatId() <= 0 || StringUtils.isBlank(chatContact.getUserId())) {
            Log.e("com.example.social", "Error sending chat message, chat contact is invalid: " + chatContact);
            return;
        }

        // One Date instance is used for createdAt, updatedAt and the contact's lastMessageDate, so
        // all three carry the same timestamp.
        Date date = new Date();
        final ChatMessage chatMessage = new ChatMessage();
        chatMessage.setMessage(messageText);
        chatMessage.setCreatedAt(date);
        chatMessage.setStatus(MessageStatus.PENDING.name());
        chatMessage.setUpdatedAt(date);
        chatMessage.setSeen(false);
        chatMessage.setChatId(chatContact.getChatId());
        // Local message id: owner id, random UUID and send time
        chatMessage.setMessageId(chatContact.getOwnerId() + "-" + UUID.randomUUID().toString() + "-" + System.currentTimeMillis());

        if (repliedMessage != null) {
            // For a reply to an incoming message, the author shown is the contact's display name;
            // for the user's own message it is "You".
            chatMessage.setReplyAuthor(repliedMessage.isIncoming() ? chatContact.getDisplayName() : "You");
            chatMessage.setReplyMessageId(repliedMessage.getMessageId());
            chatMessage.setReplyMessage(repliedMessage.getMessage());
        }

        // The order is local message row, then contact preview, then UI notification, then network
        // send. The message is therefore stored as PENDING and visible before the server is
        // contacted.
        messageDao.saveMessage(chatMessage);
        chatContact.setLastMessage(messageText);
        chatContact.setLastMessageStatus(MessageStatus.PENDING.name());
        chatContact.setLastMessageDate(date);
        contactDao.update(chatContact);

        // postValue rather than setValue lets sendMessage be called from any thread.
        getNewMessageResponse().postValue(ServiceResponse.successServiceResponse(ApiEvent.WS_CHAT_MESSAGE_NEW, "", chatMessage));

        ThreadHelper.runInBackground(unused -> {
            chatService.sendNewChatMessage(preferences, chatMessage, stompClient, chatContact.getOwnerId(), chatContact.getUserId());
        });
    }

    public void deleteMessages(List<ChatMessage> messages, StompClient stompClient) {
        if (messages == null || messages.isEmpty()) {
            return;
        }

        // The remote delete is queued first and runs in the background while the local copies are
        // marked deleted below.
        // It gets a copy: the list is the adapter's selection, which the screen clears right after.
        ThreadHelper.runInBackground(unused -> chatService.sendDeleteChatMessages(preferences, new ArrayList<>(messages), stompClient));

        // Each local copy is flagged deleted and its text is replaced by the deleted-by-me
        // constant, then all are saved in one batch.
        for (ChatMessage msg: messages) {
            msg.setDeleted(true);
            msg.setMessage(Patterns.DeletedMessages.MESSAGE_DELETED_BY_ME);
        }
        messageDao.saveMessages(messages);

        // The contact is taken from the first message's contact id, so the list is expected to
        // hold messages of one contact only.
        ChatContact c = contactDao.findById(messages.get(0).getContactId());
        for (ChatMessage m: messages) {
            // The preview changes only if one of the deleted messages is the contact's last
            // message. The loop stops at the first match because the contact has a single last
            // message id.
            if (StringUtils.equals(c.getLastMessageId(), m.getMessageId())) {
                c.setLastMessage("You deleted this message");
                break;
            }
        }

        contactDao.update(c);
    }

    public void syncChat(ChatContact chatContact) {
        // The service gets the message repository along with the contact, and its result is posted
        // to conversationResponse.
        ThreadHelper.runInBackground(unused -> chatService.fetchChatConversation(preferences, messageDao,
                chatContact, conversationResponse));
    }

    public void updateContact(ChatContact contact) {
        contactDao.update(contact);
    }


    public MutableLiveData<ServiceResponse> getNewMessageResponse() {
        return newMessageResponse;
    }

    public List<ChatMessage> getMessages() {
        return messages;
    }

    public MutableLiveData<ServiceResponse> getLoadMessagesResponse() {
        return loadMessagesResponse;
    }

    public MutableLiveData<ServiceResponse> getConversationResponse() {
        return conversationResponse;
    }
}
