/*
 * Holds the app's single STOMP websocket connection and routes every server event into local
 * storage, LiveData streams, acknowledgements, sounds and notifications. connectWebSocket first
 * runs initServices to build the shared repositories and preferences, then creates the client once
 * and subscribes a SocketEventHandler, which passes each frame to dispatchWebSocketEvent;
 * SocketMessageForwarder posts socket state into connectionState. dispatchWebSocketEvent branches
 * on the event name, persists through the repositories and posts to a stream mostly only when the
 * event concerns the chat open in InboxChatActivity. All state is static, so initServices must
 * have run before any event is dispatched; onCreate and connectWebSocket both run it. Activity
 * callbacks track whether the inbox chat screen is visible, and onCreate starts a heartbeat timer.
 */
package com.dalderen;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.preference.PreferenceManager;

import androidx.multidex.MultiDexApplication;

import com.google.firebase.FirebaseApp;
import com.dalderen.chat.model.ChatContact;
import com.dalderen.chat.model.ChatMessage;
import com.dalderen.listeners.Patterns;
import com.dalderen.controllers.activities.InboxChatActivity;
import com.dalderen.controllers.activities.RefreshTokenActivity;
import com.dalderen.events.ApiEvent;
import com.dalderen.events.AckType;
import com.dalderen.events.MessageStatus;
import com.dalderen.events.WebSocketMessageType;
import com.dalderen.helpers.ActivityNavigator;
import com.dalderen.helpers.CommonUtils;
import com.dalderen.helpers.MapValues;
import com.dalderen.helpers.NotificationHelper;
import com.dalderen.helpers.ResponseParser;
import com.dalderen.helpers.ThreadHelper;
import com.dalderen.repository.ChatContactRepository;
import com.dalderen.repository.ChatMessageRepository;
import com.dalderen.repository.PendingMessageAckRepository;
import com.dalderen.response.ServiceResponse;
import com.dalderen.response.server.UserProfileResponse;
import com.dalderen.response.server.UserStatusQueryResponse;
import com.dalderen.response.server.WSErrorResponsePayload;
import com.dalderen.response.server.WebSocketResponse;
import com.dalderen.chat.ChatSyncService;
import com.dalderen.tasks.HeartBeatTask;
import com.dalderen.websocket.stomp.ConnectionState;
import com.dalderen.websocket.stomp.StompClient;
import com.dalderen.websocket.stomp.Subscription;

import okhttp3.OkHttpClient;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.UUID;

public class Application extends MultiDexApplication implements android.app.Application.ActivityLifecycleCallbacks {
    /**
     * Streams observed by the UI; every write in this class uses postValue, so events handled on
     * background threads can publish safely.
     */
    private static final MutableLiveData<ServiceResponse> chatUpdates = new MutableLiveData<ServiceResponse>();
    private static final MutableLiveData<ServiceResponse> deliveredUpdates = new MutableLiveData<ServiceResponse>();
    private static final MutableLiveData<ServiceResponse> messageUpdates = new MutableLiveData<ServiceResponse>();
    private static final MutableLiveData<ServiceResponse> newMessageUpdates = new MutableLiveData<ServiceResponse>();
    private static final MutableLiveData<Boolean> unreadBadge = new MutableLiveData<Boolean>();
    /**
     * Package-private so SocketMessageForwarder can post socket state changes into it.
     */
    static final MutableLiveData<ConnectionState> connectionState = new MutableLiveData<ConnectionState>();

    private static ChatMessageRepository chatMessageStore;
    private static ChatContactRepository chatContactStore;
    private static PendingMessageAckRepository pendingAckStore;
    private static SharedPreferences sharedPreferences;
    private static ChatSyncService messageSyncService;

    /**
     * Read from preferences by initServices and re-read on each call while still blank; stamped
     * onto incoming contacts as their owner.
     */
    private static String loggedInUserId;
    /**
     * True from the moment an InboxChatActivity is resumed until it is stopped; gates user status
     * replies.
     */
    private static boolean inboxChatOpen = false;

    private static StompClient webSocketClient;
    private static OkHttpClient appSession;
    private static MediaPlayer intuitionPlayer, accomplishedPlayer, whenPlayer;

    /**
     * Drives the heartbeat task scheduled in onCreate.
     */
    private Timer keepAliveTimer;

    /**
     * Synchronized so concurrent callers share one client instead of each building their own. The
     * client is created once and reused; when it is not connected it is reconnected and the user
     * topic is subscribed again.
     */
    public static synchronized StompClient connectWebSocket(Context context) throws Exception {
        initServices(context);
        if (webSocketClient == null) {
            final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            // With no stored token the header carries the preference's default string after
            // "Bearer ".
            final String authToken = "Bearer " + sharedPreferences.getString("OAUTH_ACCESS_TOKEN", "NILL");
            Map<String, String> headers = new HashMap<>();
            headers.put("Authorization", authToken);
            String webSocketUrl = System.getProperty("dalderen.server", "https://messaging.example") + "/core/app/ws";
            webSocketUrl = webSocketUrl.replace("http", "ws");
            webSocketClient = new StompClient(webSocketUrl, headers, new SocketMessageForwarder());
        }
        if (!webSocketClient.isConnected()) {
            webSocketClient.connect(context);
            webSocketClient.subscribe(new Subscription("/user/client/topic", new SocketEventHandler(context)));
        }
        return webSocketClient;
    }

    /**
     * Chooses a branch by comparing response.getEvent() with each WebSocketMessageType name;
     * unknown event names fall through with no effect. The active chat is read once at the start
     * and every branch that uses it compares against this same snapshot.
     */
    public static void dispatchWebSocketEvent(Context context, final WebSocketResponse response) {
        final ChatContact activeChat = InboxChatActivity.getChatContact();
        if (org.apache.commons.lang3.StringUtils.equals(WebSocketMessageType.CHAT_MESSAGE_UPDATE.name(), response.getEvent())) {
            final ApiEvent apiEvent = ApiEvent.WS_CHAT_MESSAGE_UPDATE;
            final ChatMessage remoteMessage = ResponseParser.parseChatMessage(response.getPayload(), context);
            // saveMessage returns the stored copy, whose contact id is what matchesActiveChat
            // compares.
            final ChatMessage localMessage = chatMessageStore.saveMessage(remoteMessage);
            if (matchesActiveChat(activeChat, localMessage)) {
                messageUpdates.postValue(ServiceResponse.successServiceResponse(apiEvent, "", localMessage));
            }
        } else if (org.apache.commons.lang3.StringUtils.equals(WebSocketMessageType.CHAT_MESSAGE_DELIVERED.name(), response.getEvent())) {
            final Map<String, Object> payload = response.getPayload();
            final ApiEvent apiEvent = ApiEvent.WS_CHAT_MESSAGE_DELIVERED;
            final ChatMessage remoteMessage = ResponseParser.parseChatMessage(payload, context);
            // A delivery receipt with a blank id is dropped before any merge or acknowledgement.
            if (org.apache.commons.lang3.StringUtils.isBlank(remoteMessage.getMessageId())) {
                return;
            }
            final ChatMessage mergedMessage = chatMessageStore.mergeMessage(remoteMessage);
            // mergeMessage may return null, in which case the stored copy is not published, though
            // the ack below is still sent or queued.
            if (mergedMessage != null && matchesActiveChat(activeChat, mergedMessage)) {
                deliveredUpdates.postValue(ServiceResponse.successServiceResponse(apiEvent, "", mergedMessage));
            }
            final String messageId = remoteMessage.getMessageId();
            // Acknowledge right away unless the server sent processAck=false; then queue the ack
            final boolean sendAck = payload.get("processAck") == null || Boolean.parseBoolean(payload.get("processAck").toString());
            if (sendAck) {
                // The delivery ack is sent after a random delay of 500 to 999 ms, since nextInt
                // excludes its upper bound.
                ThreadHelper.runInBackgroundDelayed(v -> messageSyncService.sendDeliveredAck(sharedPreferences, messageId, webSocketClient), org.apache.commons.lang3.RandomUtils.nextInt(500, 1000));
            } else {
                pendingAckStore.addAck(messageId, AckType.DELIVERY_ACK);
            }
        } else if (org.apache.commons.lang3.StringUtils.equals(WebSocketMessageType.MESSAGE_STATUS_QUERY_RESPONSE.name(), response.getEvent())) {
            final ChatMessage remoteMessage = ResponseParser.parseChatMessage(response.getPayload(), context);
            final ChatMessage localMessage = chatMessageStore.saveMessage(remoteMessage);
            if (matchesActiveChat(activeChat, localMessage)) {
                // The reply to a status query reaches the chat screen through chatUpdates tagged
                // as a message update.
                chatUpdates.postValue(ServiceResponse.successServiceResponse(ApiEvent.WS_CHAT_MESSAGE_UPDATE, "", localMessage));
            }
        } else if (org.apache.commons.lang3.StringUtils.equals(WebSocketMessageType.CHAT_MESSAGE_DELETE.name(), response.getEvent())) {
            // The delete ack at the end is sent for this id whether or not the message exists
            // locally.
            final String messageId = MapValues.getString(response.getPayload(), "messageId");
            final ChatMessage localMessage = chatMessageStore.findByMessageId(messageId);
            if (localMessage != null) {
                // The text is kept to compare with the contact's last message below.
                final String deletedText = localMessage.getMessage();
                localMessage.setMessage(Patterns.DeletedMessages.MESSAGE_DELETED_BY_OTHER);
                localMessage.setDeleted(true);
                chatMessageStore.updateMessage(localMessage);
                final ChatContact contact = chatContactStore.findById(localMessage.getContactId());
                // The preview changes only when the deleted message was the contact's last one.
                if (org.apache.commons.lang3.StringUtils.equals(contact.getLastMessage(), deletedText)) {
                    contact.setLastMessage("This message was deleted");
                }
                // The contact is touched even when its preview text did not change.
                chatContactStore.touchContact(contact);
                if (isActiveChat(contact)) {
                    chatUpdates.postValue(ServiceResponse.successServiceResponse(ApiEvent.WS_CHAT_MESSAGE_DELETE, "", localMessage));
                }
            }
            // Sent as a one-element list.
            messageSyncService.sendDeleteAck(sharedPreferences, Collections.singletonList(messageId), webSocketClient);
        } else if (org.apache.commons.lang3.StringUtils.equals(WebSocketMessageType.CHAT_MESSAGE_NEW.name(), response.getEvent())) {
            final ApiEvent apiEvent = ApiEvent.WS_CHAT_MESSAGE_NEW;
            final Map<String, Object> payload = response.getPayload();
            Map<String, Object> contactPayload = (Map) payload.get("chatContact");
            ChatContact contact = ResponseParser.parseChatContact(contactPayload, context);
            // The owner is not sent by the server; the chat screen opened from the notification
            // needs it.
            contact.setOwnerUserId(loggedInUserId);
            Map<String, Object> messagePayload = (Map) payload.get("chatMessage");
            ChatMessage chatMessage = ResponseParser.parseChatMessage(messagePayload, context);
            // The reply fields are copied only when a reply author could be parsed from the
            // payload.
            UserProfileResponse replyAuthor = ResponseParser.parseUserProfile((Map) messagePayload.get("replyMessageAuthour"));
            if (replyAuthor != null) {
                chatMessage.setReplyMessageId(MapValues.getString(messagePayload, "replyMessageId"));
                chatMessage.setReplyMessage(MapValues.getString(messagePayload, "replyMessage"));
                // The reply label is the contact's name when the contact wrote the quoted message,
                // otherwise "You".
                chatMessage.setReplyAuthor(org.apache.commons.lang3.StringUtils.equals(contact.getUserId(), replyAuthor.getUserId()) ? contact.getName() : "You");
            }
            // The lookup happens before saveIncomingMessage below, so a message that is already
            // stored is treated as a repeat: it adds no unread count, plays no sound, shows no
            // notification and does not set the badge.
            ChatMessage existingMessage = chatMessageStore.findByMessageId(chatMessage.getMessageId());
            boolean isNewMessage = (existingMessage == null), inActiveChat = isActiveChat(contact);
            // Only a first-time message for a chat that is not open counts as unread; a new
            // message in the open chat plays a sound instead.
            final boolean countAsUnread = !inActiveChat && isNewMessage;
            chatContactStore.upsertContact(contact, countAsUnread);
            newMessageUpdates.postValue(ServiceResponse.successServiceResponse(apiEvent, "", contact));

            // contact.getId() is read only after upsertContact has run on the contact.
            chatMessage.setContactId(contact.getId().longValue());
            chatMessage.setContactCloudId(contact.getCloudId());
            chatMessage.setIncoming(true);
            chatMessageStore.saveIncomingMessage(chatMessage);
            final String messageId = chatMessage.getMessageId();
            // Same rule as the delivered branch: absent or "true" (case-insensitive) sends, any
            // other value queues. For example "false" or "no" stores a NEW_MESSAGE_ACK in
            // pendingAckStore.
            final boolean sendAck = !(payload.get("processAck") != null && !Boolean.parseBoolean(payload.get("processAck").toString()));
            if (sendAck) {
                // New message acks wait a random 0 to 499 ms.
                ThreadHelper.runInBackgroundDelayed(v -> messageSyncService.sendNewMessageAck(sharedPreferences, messageId, webSocketClient), org.apache.commons.lang3.RandomUtils.nextInt(0, 500));
            } else {
                pendingAckStore.addAck(messageId, AckType.NEW_MESSAGE_ACK);
            }

            if (inActiveChat) {
                chatUpdates.postValue(ServiceResponse.successServiceResponse(apiEvent, "", chatMessage));
                if (isNewMessage) {
                    CommonUtils.startPlayback(getIntuitionPlayer(context));
                }
            } else if (isNewMessage) {
                // At most 10 incoming messages are requested for the notification: 14 unread asks
                // for 10, 3 unread asks for 3.
                NotificationHelper.showNewMessageNotification(contact, chatMessageStore.getIncomingMessages(contact.getId().longValue(), Math.min(contact.getUnreadCount(), 10)), context);
            }
            if (isNewMessage) {
                unreadBadge.postValue(true);
            }
        } else if (org.apache.commons.lang3.StringUtils.equals(WebSocketMessageType.USER_STATUS_QUERY_RESPONSE.name(), response.getEvent())) {
            final ApiEvent apiEvent = ApiEvent.WS_USER_STATUS_QUERY_RESPONSE;
            final UserStatusQueryResponse remoteUser = ResponseParser.parseUserStatus(response.getPayload());
            // Status replies are parsed and then dropped unless the inbox chat screen is between
            // resume and stop.
            if (!inboxChatOpen) {
                return;
            }
            chatUpdates.postValue(ServiceResponse.successServiceResponse(apiEvent, "", remoteUser));
        } else if (org.apache.commons.lang3.StringUtils.equals(WebSocketMessageType.ERROR.name(), response.getEvent())) {
            WSErrorResponsePayload wsError = ResponseParser.parseWsError(response.getPayload());
            // A 401 or 403 error opens RefreshTokenActivity and ends handling.
            if (Arrays.asList(401, 403).contains(wsError.getCode())) {
                ActivityNavigator.openActivity(context, RefreshTokenActivity.class, Bundle.EMPTY);
                return;
            }
            // Only errors about a CHAT_MESSAGE_NEW that name a message id go on to mark that
            // stored message FAILED.
            if (!org.apache.commons.lang3.StringUtils.equals(WebSocketMessageType.CHAT_MESSAGE_NEW.name(), wsError.getOriginalEvent()) || org.apache.commons.lang3.StringUtils.isBlank(wsError.getMessageId())) {
                return;
            }
            final ChatMessage chatMessage = chatMessageStore.findByMessageId(wsError.getMessageId());
            if (chatMessage == null) {
                return;
            }
            chatMessage.setStatus(MessageStatus.FAILED.name());
            chatMessageStore.updateMessage(chatMessage);
            // The FAILED status is saved even when the chat is not open; only the screen update is
            // skipped.
            if (!matchesActiveChat(activeChat, chatMessage)) {
                return;
            }
            chatUpdates.postValue(ServiceResponse.successServiceResponse(ApiEvent.WS_CHAT_MESSAGE_UPDATE, "", chatMessage));
        }
    }

    public static void setAppSession(OkHttpClient appSession) {
        Application.appSession = appSession;
    }

    /**
     * Compares with equals against the contact held by InboxChatActivity, unlike
     * matchesActiveChat, which compares local ids.
     */
    public static boolean isActiveChat(ChatContact chatContact) {
        return chatContact != null && chatContact.equals(InboxChatActivity.getChatContact());
    }

    /**
     * True only when a chat is open and its local id equals the message's contact id.
     */
    private static boolean matchesActiveChat(ChatContact activeChat, ChatMessage localMessage) {
        return activeChat != null && activeChat.getId().longValue() == localMessage.getContactId();
    }

    /**
     * Created on first call and reused afterwards. An exception is logged, and if the field is
     * still null the next call tries again.
     */
    public static MediaPlayer getAccomplishedPlayer(Context context) {
        if (accomplishedPlayer == null) {
            try {
                accomplishedPlayer = MediaPlayer.create(context, R.raw.accomplished);
                accomplishedPlayer.setAudioAttributes(CommonUtils.buildSoundAttributes());
            } catch (Exception e) {
                Log.e("com.dalderen", "Exception occurred while initialising media player", e);
            }
        }
        return accomplishedPlayer;
    }

    public static MutableLiveData<Boolean> getUnreadBadge() {
        return unreadBadge;
    }

    /**
     * Same lazy creation as getAccomplishedPlayer; played when a first-time message arrives in the
     * open chat.
     */
    public static MediaPlayer getIntuitionPlayer(Context context) {
        if (intuitionPlayer == null) {
            try {
                intuitionPlayer = MediaPlayer.create(context, R.raw.intuition);
                intuitionPlayer.setAudioAttributes(CommonUtils.buildSoundAttributes());
            } catch (Exception e) {
                Log.e("com.dalderen", "Exception occurred while initialising media player", e);
            }
        }
        return intuitionPlayer;
    }

    public static OkHttpClient getAppSession() {
        return appSession;
    }

    /**
     * Same lazy creation as getAccomplishedPlayer.
     */
    public static MediaPlayer getWhenPlayer(Context context) {
        if (whenPlayer == null) {
            try {
                whenPlayer = MediaPlayer.create(context, R.raw.when);
                whenPlayer.setAudioAttributes(CommonUtils.buildSoundAttributes());
            } catch (Exception e) {
                Log.e("com.dalderen", "Exception occurred while initialising media player", e);
            }
        }
        return whenPlayer;
    }

    public static MutableLiveData<ServiceResponse> getNewMessageUpdates() {
        return newMessageUpdates;
    }

    public static MutableLiveData<ServiceResponse> getChatUpdates() {
        return chatUpdates;
    }

    /**
     * Each shared object is built only while its field is null, so the context from the first call
     * is the one kept, and later calls from onCreate or connectWebSocket change nothing.
     */
    private static void initServices(Context context) {
        if (chatMessageStore == null) {
            chatMessageStore = new ChatMessageRepository(context);
        }
        if (chatContactStore == null) {
            chatContactStore = new ChatContactRepository(context);
        }
        if (pendingAckStore == null) {
            pendingAckStore = new PendingMessageAckRepository(context);
        }
        if (sharedPreferences == null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        if (messageSyncService == null) {
            messageSyncService = new ChatSyncService(context);
        }
        // A blank ID is read again on every call, so an ID stored after login is picked up on the
        // next connect.
        if (org.apache.commons.lang3.StringUtils.isBlank(loggedInUserId)) {
            loggedInUserId = sharedPreferences.getString("LOGGED_IN_USER_ID", "");
        }
    }

    public static MutableLiveData<ServiceResponse> getDeliveredUpdates() {
        return deliveredUpdates;
    }

    public static MutableLiveData<ServiceResponse> getMessageUpdates() {
        return messageUpdates;
    }

    public static StompClient getWebSocketClient() {
        return webSocketClient;
    }

    /**
     * False when no client has been created yet.
     */
    public static boolean isWebSocketConnected() {
        return webSocketClient != null && webSocketClient.isConnected();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Exact class match, so a subclass of InboxChatActivity does not set the flag.
        if (InboxChatActivity.class.equals(activity.getClass())) {
            inboxChatOpen = true;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The flag is cleared on stop rather than pause, so a paused but visible chat screen still
        // counts as open.
        if (InboxChatActivity.class.equals(activity.getClass())) {
            inboxChatOpen = false;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
        // Registering this object is what lets the resume and stop callbacks maintain
        // inboxChatOpen.
        registerActivityLifecycleCallbacks(this);
        initServices(this);
        keepAliveTimer = new Timer();
        // The heartbeat starts immediately and repeats every 10 000 ms; the random UUID gives this
        // task a distinct tag.
        keepAliveTimer.scheduleAtFixedRate(new HeartBeatTask(this, "application_" + UUID.randomUUID().toString()), 0, 10 * 1000);
        io.branch.referral.Branch.getAutoInstance(this);
    }
}
