package com.dalderen.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;

import com.dalderen.Application;
import com.dalderen.api.ChatApi;
import com.dalderen.chat.model.ChatContact;
import com.dalderen.chat.model.ChatMessage;
import com.dalderen.chat.model.OutgoingRequest;
import com.dalderen.events.AckType;
import com.dalderen.events.ApiEvent;
import com.dalderen.events.MessageStatus;
import com.dalderen.events.WebSocketMessageType;
import com.dalderen.websocket.stomp.StompClient;
import com.dalderen.helpers.ApiServiceProvider;
import com.dalderen.helpers.MapValues;
import com.dalderen.helpers.ResponseParser;
import com.dalderen.helpers.SessionHelper;
import com.dalderen.helpers.ThreadHelper;
import com.dalderen.helpers.WebSocketConnector;
import com.dalderen.helpers.CommonUtils;
import com.dalderen.listeners.Patterns;
import com.dalderen.repository.ChatContactRepository;
import com.dalderen.repository.ChatMessageRepository;
import com.dalderen.repository.PendingMessageAckRepository;
import com.dalderen.requests.WebSocketRequest;
import com.dalderen.response.ServiceResponse;
import com.dalderen.response.server.UserProfileResponse;
import com.dalderen.response.server.WebSocketResponse;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Response;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Chat network layer. It fetches from the chat API over HTTP, replays fetched items through the
 * app's websocket event dispatch, and sends outgoing events over STOMP. Chat messages and acks
 * fall back to HTTP when the socket send fails. The static fetch methods use one shared ChatApi
 * and ack store; instances use their own ChatApi.
 */
public class ChatSyncService {

    private static final String TAG = "com.dalderen";

    private final Context context;
    private final ChatApi chatApi;
    private static PendingMessageAckRepository ackStoreInstance;
    private static ChatApi sharedChatApi;

    public ChatSyncService(Context context) {
        this.context = context;
        this.chatApi = ApiServiceProvider.createService(ChatApi.class, context);
    }

    /**
     * Lazily creates one ack store for the whole process. It is only reached from the static
     * synchronized fetch methods, so those calls are serialized on the class lock.
     */
    private static PendingMessageAckRepository getAckStore(Context context) {
        if (ackStoreInstance == null) {
            ackStoreInstance = new PendingMessageAckRepository(context);
        }
        return ackStoreInstance;
    }

    /**
     * Builds the comma list sent as "messageId" when pending acks are flushed as a batch. For
     * example, targets "a1" and "b2" give "a1,b2". The list must not be empty: with no entries the
     * builder is empty and charAt(-1) throws. Both callers check isEmpty first.
     */
    private static String joinMessageIds(List<OutgoingRequest> requests) {
        StringBuilder stringBuilder = new StringBuilder();
        for (OutgoingRequest request : requests) {
            stringBuilder.append(request.getTargetId()).append(",");
        }
        if (stringBuilder.charAt(stringBuilder.length() - 1) == ',') {
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        }
        return stringBuilder.toString();
    }

    /**
     * Static synchronized, so this and fetchUnreadChatMessages never run at the same time, but
     * they do not lock against the instance methods. execute() is a blocking Retrofit call, so
     * callers must be off the main thread. Results go out through postValue for that reason. A
     * null responseLiveData is allowed and simply skips reporting.
     */
    public static synchronized void fetchUnackDeliveredMessages(final Context context,
                                                               SharedPreferences sharedPreferences,
                                                               final MutableLiveData<ServiceResponse> responseLiveData) {
        final ApiEvent triggerEvent = ApiEvent.GET_UNACK_DELIVERED_CHAT_MESSAGE_FROM_INTERNET;

        // Guests are refused before any network call, and the failure is still posted so observers
        // stop waiting.
        if (!CommonUtils.isRegisteredUser()) {
            if (responseLiveData != null) {
                responseLiveData.postValue(ServiceResponse.failureServiceResponse(triggerEvent, "Please login to see your chat conversations"));
            }
            return;
        }

        String authString = "Bearer " + sharedPreferences.getString("OAUTH_ACCESS_TOKEN", "NILL");
        ChatApi chatApi = getChatApi(context);

        try {
            //call the server to fetch delivered messages that are not yet acknowledged
            Response<Map<String, Object>> response = chatApi.getUndeliveredAcks(authString).execute();

            if (response.isSuccessful() && response.body() != null) {
                Map<String, Object> apiResponseMap = response.body();
                // Defaults to an empty map so a body without "data" falls into the missing-key
                // failure below instead of dereferencing null.
                Map<String, Object> data = new HashMap<>();
                if (apiResponseMap.get("data") != null) {
                    data = (Map<String, Object>) apiResponseMap.get("data");
                }

                if (data.get("pendingDeliveredAck") == null) {
                    Log.e( TAG, "unack delivered chat conversation did not return the right data");
                    if (responseLiveData != null) {
                        responseLiveData.postValue(ServiceResponse.failureServiceResponse(triggerEvent, "Invalid server response"));
                    }
                    return;
                }

                // The unchecked casts assume a list of maps. A body of another shape throws, and
                // the outer catch reports it as a connectivity failure.
                List<Map<String, Object>> serializedAckMessageList = (List<Map<String, Object>>) data.get("pendingDeliveredAck");
                for (int a = 0; a < serializedAckMessageList.size(); a++) {
                    Map<String, Object> serializedData = serializedAckMessageList.get(a);
                    if (serializedData != null) {
                        try {
                            // This mutates the map from the response body before it is wrapped.
                            // Every replayed delivery carries processAck=false, marking it as
                            // coming from this fetch rather than from the live socket.
                            serializedData.put("processAck", false);
                            WebSocketResponse webSocketResponse = WebSocketResponse.chatMessageDelivered(serializedData);
                            // One bad entry is logged and skipped, so the remaining entries are
                            // still dispatched.
                            Application.dispatchWebSocketEvent(context, webSocketResponse);
                        } catch (Exception e) {
                            Log.e(TAG, "Exception occurred while building websocket response in get user unack delivered conversations from server. Affected data: " + serializedData.get("id"), e);
                        }
                    }
                }

                //other ack stored locally can be sent to server
                PendingMessageAckRepository messageAckRepository = getAckStore(context);
                // Pending acks are flushed only after the server's list has been dispatched. They
                // are deleted only when the HTTP ack succeeds. On any failure they stay stored and
                // are retried on the next fetch.
                List<OutgoingRequest> acks = messageAckRepository.getAcks(AckType.DELIVERY_ACK);
                if (acks != null && !acks.isEmpty()) {
                    String messageIds = joinMessageIds(acks);
                    Map<String, Object> payload = new HashMap<>();
                    payload.put("messageId", messageIds);

                    WebSocketRequest webSocketRequest = new WebSocketRequest();
                    webSocketRequest.setEvent(WebSocketMessageType.CHAT_MESSAGE_DELIVERED_ACK.name());
                    webSocketRequest.setPayload(payload);

                    boolean ackSent = sendDeliveryAckViaHttp(chatApi, context, sharedPreferences, webSocketRequest);
                    if (ackSent) {
                        messageAckRepository.deleteAcks(acks);
                    }
                }

                // Success is posted even when the ack flush failed, because the flush result does
                // not affect the reply.
                if (responseLiveData != null) {
                    responseLiveData.postValue(ServiceResponse.successServiceResponse(triggerEvent, "Operation successful"));
                }

            } else {
                String errorMessage = ApiServiceProvider.getErrorMessage(response.errorBody());
                Log.e(TAG, "Error while getting unack delivered chat messages from the server: " + errorMessage);
                if (responseLiveData != null) {
                    responseLiveData.postValue(ServiceResponse.failureServiceResponse(triggerEvent, errorMessage));
                }
            }

        } catch (Exception e) {
            Log.e(TAG, "Error while getting unack delivered chat messages from server: " + e.getMessage(), e);
            if (responseLiveData != null) {
                responseLiveData.postValue(ServiceResponse.failureServiceResponse(triggerEvent, "Please check your internet. We're unable to connect to the server"));
            }
        }
    }

    /**
     * HTTP path for an event whose socket send failed. Every outcome is reported back through the
     * event dispatch, so the UI learns the result the same way as with a socket reply. messageId
     * may be null, as it is for status queries.
     */
    private void sendChatMessageViaHttp(SharedPreferences sharedPreferences, WebSocketRequest request, String messageId) {
        try {
            String authString = "Bearer " + sharedPreferences.getString("OAUTH_ACCESS_TOKEN", "NILL");
            Response response = this.chatApi.sendConversation(authString, request).execute();

            if (response.isSuccessful() && response.body() != null) {
                Map<String, Object> apiResponseMap = (Map<String, Object>) response.body();
                Map<String, Object> data = (Map<String, Object>) apiResponseMap.get("data");
                if (data != null && data.get("event") != null && data.get("payload") != null) {
                    WebSocketResponse webSocketResponse = ResponseParser.parseWebSocketResponse(data);
                    Application.dispatchWebSocketEvent(context, webSocketResponse);

                    // After a successful HTTP send, a socket reconnect is started in the
                    // background so later events can use the socket again.
                    ThreadHelper.runInBackground(value -> WebSocketConnector.connectWebSocket(context));

                } else {
                    Log.e(TAG, "Invalid data returned from ChatService.sendChatMessageWithHttp: " + response.body());
                    // The codes here are assigned by this method. "500" means the reply lacked
                    // event or payload, the real HTTP code is used on an error response, and "400"
                    // means the request itself threw.
                    WebSocketResponse webSocketResponse = WebSocketResponse
                            .buildErrorResponseForHttpChatMessage(request.getEvent(), "500",
                                    messageId, "Invalid server response");
                    Application.dispatchWebSocketEvent(context, webSocketResponse);
                }

            } else {
                String errorMessage = ApiServiceProvider.getErrorMessage(response.errorBody());
                Log.e(TAG, "Error while sending chat message via HTTP: " + errorMessage);

                WebSocketResponse webSocketResponse = WebSocketResponse
                        .buildErrorResponseForHttpChatMessage(request.getEvent(), "" + response.code(),
                                messageId, errorMessage);
                Application.dispatchWebSocketEvent(context, webSocketResponse);
            }

        } catch (Exception e) {
            Log.e(TAG, "Error while sending chat event via HTTP: " + e.getMessage(), e);

            WebSocketResponse webSocketResponse = WebSocketResponse
                    .buildErrorResponseForHttpChatMessage(request.getEvent(), "400",
                            messageId, "Please check your internet. We're unable to connect to the server");
            Application.dispatchWebSocketEvent(context, webSocketResponse);
        }
    }

    /**
     * Socket first, with the HTTP fallback enabled.
     */
    private boolean sendChatMessage(SharedPreferences sharedPreferences, StompClient stompClient, WebSocketRequest webSocketRequest, String messageId) {
        return sendChatMessageOverWebSocket(sharedPreferences, stompClient, webSocketRequest, messageId, true);
    }

    /**
     * Returns false only when the socket send throws and retryViaHttp is off. With the fallback
     * on, it returns true once the HTTP attempt has run, whatever its outcome. That outcome
     * arrives only as a dispatched event. Acks pass false here so they can use their own ack
     * endpoint instead of the chat-message one.
     */
    private boolean sendChatMessageOverWebSocket(SharedPreferences sharedPreferences, StompClient stompClient, WebSocketRequest webSocketRequest, String messageId, boolean retryViaHttp) {
        try {
            Map<String, String> headers = new HashMap<>();
            headers.put("Authorization", SessionHelper.getAuthorizationHeader(sharedPreferences));
            stompClient.send("/app/send", headers, new Gson().toJson(webSocketRequest));
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Error while sending message via WebSocket: " + e.getMessage(), e);
            if (retryViaHttp) {
                sendChatMessageViaHttp(sharedPreferences, webSocketRequest, messageId);
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Returns true only when the server answered with both an event and a payload, and that reply
     * has been dispatched. Every other outcome returns false so the caller keeps its stored acks.
     */
    private static boolean sendDeliveryAckViaHttp(ChatApi chatApi, Context context, SharedPreferences sharedPreferences, WebSocketRequest webSocketRequest) {
        try {
            String authString = "Bearer " + sharedPreferences.getString("OAUTH_ACCESS_TOKEN", "NILL");
            Response response = chatApi.ackMessageDelivery(authString, webSocketRequest).execute();

            if (response.isSuccessful() && response.body() != null) {
                Map<String, Object> apiResponseMap = (Map<String, Object>) response.body();
                Map<String, Object> data = (Map<String, Object>) apiResponseMap.get("data");
                if (data != null && data.get("event") != null && data.get("payload") != null) {
                    WebSocketResponse webSocketResponse = ResponseParser.parseWebSocketResponse(data);
                    Application.dispatchWebSocketEvent(context, webSocketResponse);
                    return true;

                } else {
                    Log.e(TAG, "Invalid data returned from ChatService.sendMessageDeliveryAckViaHttp: " + response.body());
                    return false;
                }

            } else {
                String errorMessage = ApiServiceProvider.getErrorMessage(response.errorBody());
                Log.e(TAG, "Error while sendMessageDeliveryAckViaHttp: " + errorMessage);
                return false;
            }

        } catch (Exception e) {
            Log.e(TAG, "Error while sendMessageDeliveryAckViaHttp: " + e.getMessage(), e);
            return false;
        }
    }

    /**
     * Lazily creates the ChatApi shared by the static methods. It is separate from the
     * per-instance chatApi.
     */
    private static ChatApi getChatApi(Context context) {
        if (sharedChatApi == null) {
            sharedChatApi = ApiServiceProvider.createService(ChatApi.class, context);
        }
        return sharedChatApi;
    }

    /**
     * Same locking, threading and reporting rules as fetchUnackDeliveredMessages. The two share
     * the class lock.
     */
    public static synchronized void fetchUnreadChatMessages(final Context context,
                                                            final SharedPreferences sharedPreferences,
                                                            final MutableLiveData<ServiceResponse> responseLiveData) {
        final ApiEvent triggerEvent = ApiEvent.GET_UNREAD_CHAT_MESSAGE_FROM_INTERNET;

        if (!CommonUtils.isRegisteredUser()) {
            if (responseLiveData != null) {
                responseLiveData.postValue(ServiceResponse.failureServiceResponse(triggerEvent, "Please login to see your chat conversations"));
            }
            return;
        }

        String authString = "Bearer " + sharedPreferences.getString("OAUTH_ACCESS_TOKEN", "NILL");
        ChatApi chatApi = getChatApi(context);

        try {
            //call the server to fetch unread conversations
            Response<Map<String, Object>> response = chatApi.getUnreadConversations(authString).execute();

            if (response.isSuccessful() && response.body() != null) {
                Map<String, Object> apiResponseMap = response.body();
                Map<String, Object> data = new HashMap<>();
                if (apiResponseMap.get("data") != null) {
                    data = (Map<String, Object>) apiResponseMap.get("data");
                }

                if (data.get("unreadConversations") == null) {
                    Log.e(TAG, "unread chat conversation did not return the right data");
                    if (responseLiveData != null) {
                        responseLiveData.postValue(ServiceResponse.failureServiceResponse(triggerEvent, "Invalid server response"));
                    }
                    return;
                }

                List<Map<String, Object>> serializedMessageList = (List<Map<String, Object>>) data.get("unreadConversations");

                // Nothing is added to this list, so the success reply always carries an empty
                // list. Fetched messages reach the app only through the dispatched events.
                List<ChatMessage> savedMessages = new ArrayList<>();
                for (int a = 0; a < serializedMessageList.size(); a++) {
                    Map<String, Object> serializedData = serializedMessageList.get(a);
                    if (serializedData != null) {
                        try {

                            //contact
                            Map<String, Object> serializedChatContact = MapValues.getMap(serializedData, "chatContact");

                            Map<String, Object> webSocketDataPayload = new HashMap<>();
                            webSocketDataPayload.put("chatContact", serializedChatContact);
                            webSocketDataPayload.put("chatMessage", serializedData);
                            // Marks these as replayed from the fetch, as in the delivered-ack
                            // fetch.
                            webSocketDataPayload.put("processAck", false);

                            WebSocketResponse webSocketResponse = WebSocketResponse.chatMessageNew(webSocketDataPayload);
                            Application.dispatchWebSocketEvent(context, webSocketResponse);

                        } catch (Exception e) {
                            Log.e(TAG, "Exception occurred while building websocket response in get user unread conversations from server. Affected data: " + serializedData.get("id"), e);
                        }
                    }
                }

                //other ack stored locally can be sent to server
                PendingMessageAckRepository messageAckRepository = getAckStore(context);
                // Same flush rule as for delivery acks: the stored new-message acks are deleted
                // only after the HTTP ack succeeds.
                List<OutgoingRequest> acks = messageAckRepository.getAcks(AckType.NEW_MESSAGE_ACK);
                if (acks != null && !acks.isEmpty()) {
                    String messageIds = joinMessageIds(acks);
                    Map<String, Object> payload = new HashMap<>();
                    payload.put("messageId", messageIds);

                    WebSocketRequest webSocketRequest = new WebSocketRequest();
                    webSocketRequest.setEvent(WebSocketMessageType.CHAT_MESSAGE_NEW_ACK.name());
                    webSocketRequest.setPayload(payload);

                    boolean ackSent = sendNewMessageAckViaHttp(chatApi, context, sharedPreferences, webSocketRequest);
                    if (ackSent) {
                        messageAckRepository.deleteAcks(acks);
                    }
                }

                if (responseLiveData != null) {
                    responseLiveData.postValue(ServiceResponse.successServiceResponse(triggerEvent, "Operation successful", savedMessages));
                }

            } else {
                String errorMessage = ApiServiceProvider.getErrorMessage(response.errorBody());
                Log.e(TAG, "Error while getting unread chat messages from the server: " + errorMessage);
                if (responseLiveData != null) {
                    responseLiveData.postValue(ServiceResponse.failureServiceResponse(triggerEvent, errorMessage));
                }
            }

        } catch (Exception e) {
            Log.e(TAG, "Error while getting chat contact list on the server: " + e.getMessage(), e);
            if (responseLiveData != null) {
                responseLiveData.postValue(ServiceResponse.failureServiceResponse(triggerEvent, "Please check your internet. We're unable to connect to the server"));
            }
        }
    }

    /**
     * Same contract as sendDeliveryAckViaHttp, but it uses the new-message ack endpoint.
     */
    private static boolean sendNewMessageAckViaHttp(ChatApi chatApi, Context context, SharedPreferences sharedPreferences, WebSocketRequest webSocketRequest) {
        try {
            String authString = "Bearer " + sharedPreferences.getString("OAUTH_ACCESS_TOKEN", "NILL");
            Response response = chatApi.ackNewMessage(authString, webSocketRequest).execute();

            if (response.isSuccessful() && response.body() != null) {
                Map<String, Object> apiResponseMap = (Map<String, Object>) response.body();
                Map<String, Object> data = (Map<String, Object>) apiResponseMap.get("data");
                if (data != null && data.get("event") != null && data.get("payload") != null) {
                    WebSocketResponse webSocketResponse = ResponseParser.parseWebSocketResponse(data);
                    Application.dispatchWebSocketEvent(context, webSocketResponse);
                    return true;

                } else {
                    Log.e(TAG, "Invalid data returned from sendNewMessageAckViaHttp: " + response.body());
                    return false;
                }

            } else {
                String errorMessage = ApiServiceProvider.getErrorMessage(response.errorBody());
                Log.e(TAG, "Error while sending sendNewMessageAckViaHttp: " + errorMessage);
                return false;
            }

        } catch (Exception e) {
            Log.e(TAG, "Error while sending sendNewMessageAckViaHttp: " + e.getMessage(), e);
            return false;
        }
    }

    /**
     * A null messageId is passed, so any HTTP fallback error event carries no message id.
     */
    public void sendUserStatusQuery(SharedPreferences sharedPreferences, ChatContact chatContact, StompClient stompClient) {
        try {

            Map<String, Object> payload = new HashMap<>();
            payload.put("userId", chatContact.getUserId());

            WebSocketRequest webSocketRequest = new WebSocketRequest();
            webSocketRequest.setEvent(WebSocketMessageType.USER_STATUS_QUERY_REQUEST.name());
            webSocketRequest.setPayload(payload);

            //send over websocket, falling back to HTTP
            sendChatMessage(sharedPreferences, stompClient, webSocketRequest, null);

        } catch (Exception e) {
            Log.e(TAG, "Error while sending user status query message: " + e.getMessage(), e);
        }
    }

    /**
     * Instance method, not covered by the static lock. It blocks on execute(), so it must run off
     * the main thread.
     */
    public void fetchChatContactList(final SharedPreferences sharedPreferences, final ChatContactRepository chatContactRepository, final MutableLiveData<ServiceResponse> responseLiveData) {
        final ApiEvent triggerEvent = ApiEvent.GET_CHAT_CONTACT_LIST_FROM_INTERNET;

        if (!CommonUtils.isRegisteredUser()) {
            if (responseLiveData != null) {
                responseLiveData.postValue(ServiceResponse.failureServiceResponse(triggerEvent, "Please login to see your chat conversations"));
            }
            return;
        }

        String authString = "Bearer " + sharedPreferences.getString("OAUTH_ACCESS_TOKEN", "NILL");

        try {
            //call the server to fetch snapshot of contact lists
            Response<Map<String, Object>> response = this.chatApi.getChats(authString).execute();

            if (response.isSuccessful() && response.body() != null) {
                Map<String, Object> apiResponseMap = response.body();
                Map<String, Object> data = new HashMap<>();
                if (apiResponseMap.get("data") != null) {
                    data = (Map<String, Object>) apiResponseMap.get("data");
                }

                if (data.get("chatContacts") == null) {
                    Log.e(TAG, "User profile did not return the right data");
                    if (responseLiveData != null) {
                        responseLiveData.postValue(ServiceResponse.failureServiceResponse(triggerEvent, "Something went wrong. Please try again"));
                    }
                    return;
                }

                List<Map<String, Object>> serializedContactList = (List<Map<String, Object>>) data.get("chatContacts");

                //map the server contacts and collect their user ids
                List<ChatContact> savedContacts = new ArrayList<>();
                List<String> contactIds = new ArrayList<>();
                for (int a = 0; a < serializedContactList.size(); a++) {
                    Map<String, Object> serializedData = serializedContactList.get(a);
                    // A contact that fails to parse is logged and skipped, and a null parse result
                    // is also dropped. Only parsed contacts reach the repository.
                    try {
                        ChatContact savedContactInDb = ResponseParser.parseChatContact(serializedData, this.context);
                        if (savedContactInDb != null) {
                            savedContacts.add(savedContactInDb);
                            contactIds.add(savedContactInDb.getUserId());
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Exception occurred while mapping user chat contacts from server. Affected chatContact: " + serializedData, e);
                    }
                }

                // The ids list runs parallel to the contacts: each index holds that contact's user
                // id.
                chatContactRepository.insertNewContacts(savedContacts, contactIds);

                //get all the saved contacts and return back to request
                savedContacts = chatContactRepository.getChatContacts();

                // The flag is written only after a successful fetch and insert. commit() writes
                // synchronously, which is acceptable on this background thread.
                sharedPreferences.edit()
                        .putBoolean("SERVER_CHECKED_FOR_CHAT_CONTACT_LIST", true)
                        .commit();

                if (responseLiveData != null) {
                    responseLiveData.postValue(ServiceResponse.successServiceResponse(triggerEvent, "Operation successful", savedContacts));
                }

            } else {
                String errorMessage = ApiServiceProvider.getErrorMessage(response.errorBody());
                Log.e(TAG, "Error while getting chat contact list from the server: " + errorMessage);
                if (responseLiveData != null) {
                    responseLiveData.postValue(ServiceResponse.failureServiceResponse(triggerEvent, errorMessage));
                }
            }

        } catch (Exception e) {
            Log.e(TAG, "Error while getting chat contact list on the server: " + e.getMessage(), e);
            if (responseLiveData != null) {
                responseLiveData.postValue(ServiceResponse.failureServiceResponse(triggerEvent, "Please check your internet. We're unable to connect to the server"));
            }
        }
    }

    public void fetchChatConversation(final SharedPreferences sharedPreferences,
                                      final ChatMessageRepository chatMessageRepository,
                                      final ChatContact chatContact,
                                      final MutableLiveData<ServiceResponse> responseLiveData) {
        final ApiEvent triggerEvent = ApiEvent.LOAD_CHAT_MESSAGE_FROM_INTERNET;

        if (!CommonUtils.isRegisteredUser()) {
            if (responseLiveData != null) {
                responseLiveData.postValue(ServiceResponse.failureServiceResponse(triggerEvent, "Please login to see your chat conversations"));
            }
            return;
        }

        String authString = "Bearer " + sharedPreferences.getString("OAUTH_ACCESS_TOKEN", "NILL");

        try {
            //call the server to fetch the conversation with this contact
            Response<Map<String, Object>> response = this.chatApi.getConversation(authString, chatContact.getUserId()).execute();

            if (response.isSuccessful() && response.body() != null) {
                Map<String, Object> apiResponseMap = response.body();
                Map<String, Object> data = new HashMap<>();
                if (apiResponseMap.get("data") != null) {
                    data = (Map<String, Object>) apiResponseMap.get("data");
                }

                if (data.get("userConversations") == null) {
                    Log.e(TAG, "User chat conversation did not return the right data");
                    if (responseLiveData != null) {
                        responseLiveData.postValue(ServiceResponse.failureServiceResponse(triggerEvent, "Something went wrong. Please try again"));
                    }
                    return;
                }

                List<Map<String, Object>> serializedMessageList = (List<Map<String, Object>>) data.get("userConversations");

                List<ChatMessage> savedMessages = new ArrayList<>();
                List<String> messageDateGroup = new ArrayList<>();
                for (int a = 0; a < serializedMessageList.size(); a++) {
                    Map<String, Object> serializedData = serializedMessageList.get(a);
                    try {
                        Map<String, Object> senderMap = (Map<String, Object>) serializedData.get("sender");
                        UserProfileResponse sender = ResponseParser.parseUserProfile(senderMap);
                        ChatMessage chatMessage = ResponseParser.parseChatMessage(serializedData, this.context);

                        if (chatMessage != null) {
                            chatMessage.setContactId(chatContact.getId());
                            // A message is incoming when its sender is this contact. A missing or
                            // unparsable sender counts as outgoing.
                            boolean isIncoming = sender != null && StringUtils.equals(chatContact.getUserId(), sender.getUserId());
                            chatMessage.setIncoming(isIncoming);

                            Map<String, Object> replyMsgAuthorMap = (Map<String, Object>) serializedData.get("replyMessageAuthour");
                            UserProfileResponse replyMsgAuthor = ResponseParser.parseUserProfile(replyMsgAuthorMap);
                            // Reply fields are set only when the reply author parses. A reply by
                            // anyone other than this contact is shown as "You".
                            if (replyMsgAuthor != null) {
                                chatMessage.setReplyMessageId(MapValues.getString(serializedData, "replyMessageId"));
                                chatMessage.setReplyMessage(MapValues.getString(serializedData, "replyMessage"));

                                String replyAuthorName = StringUtils.equals(chatContact.getUserId(), replyMsgAuthor.getUserId()) ? chatContact.getName() : "You";
                                chatMessage.setReplyAuthor(replyAuthorName);
                            }

                            // In the order received, the first message of each calendar day is
                            // marked as date leader. For example, messages from Mon, Mon and Tue
                            // mark the first and the third.
                            String dateKey = Patterns.DateFormats.LONG_DATE_FORMAT.format(chatMessage.getCreatedAt());
                            if (!messageDateGroup.contains(dateKey)) {
                                messageDateGroup.add(dateKey);
                                chatMessage.setDateLeader(true);
                            }

                            // This relies on ChatMessage equality: an earlier equal entry is
                            // removed so the later copy from the list is kept once.
                            savedMessages.remove(chatMessage); //remove duplicate
                            savedMessages.add(chatMessage);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Exception occurred while mapping user chat conversations from server. Affected chatMessage: " + serializedData, e);
                    }
                }

                //save to local data storage
                chatMessageRepository.replaceMessages(savedMessages);

                //get all saved messages and return back to request
                int limit = 1000;
                List<ChatMessage> messages = chatMessageRepository.getRecentMessages(chatContact.getId(), limit);

                if (responseLiveData != null) {
                    responseLiveData.postValue(ServiceResponse.successServiceResponse(triggerEvent, "Operation successful", messages));
                }

            } else {
                String errorMessage = ApiServiceProvider.getErrorMessage(response.errorBody());
                Log.e(TAG, "Error while getting chat conversation from the server: " + errorMessage);
                if (responseLiveData != null) {
                    responseLiveData.postValue(ServiceResponse.failureServiceResponse(triggerEvent, errorMessage));
                }
            }

        } catch (Exception e) {
            Log.e(TAG, "Error while getting chat contact list on the server: " + e.getMessage(), e);
            if (responseLiveData != null) {
                responseLiveData.postValue(ServiceResponse.failureServiceResponse(triggerEvent, "Please check your internet. We're unable to connect to the server"));
            }
        }
    }

    /**
     * A single-id ack. It is tried on the socket first and, only if that send throws, on the
     * new-message ack endpoint. Failure is not stored for later.
     */
    public void sendNewMessageAck(SharedPreferences sharedPreferences, String messageId, StompClient stompClient) {

        Map<String, Object> payload = new HashMap<>();
        payload.put("messageId", messageId);

        WebSocketRequest webSocketRequest = new WebSocketRequest();
        webSocketRequest.setEvent(WebSocketMessageType.CHAT_MESSAGE_NEW_ACK.name());
        webSocketRequest.setPayload(payload);

        boolean sent = sendChatMessageOverWebSocket(sharedPreferences, stompClient, webSocketRequest, messageId, false);
        if (!sent) {
            sendNewMessageAckViaHttp(this.chatApi, this.context, sharedPreferences, webSocketRequest);
        }
    }

    /**
     * Socket only, with no HTTP fallback. A failed send is only logged.
     */
    public void sendDeleteAck(SharedPreferences sharedPreferences, List<String> messageIds, StompClient stompClient) {
        try {

            Map<String, Object> payload = new HashMap<>();
            payload.put("messageIds", messageIds);

            WebSocketRequest webSocketRequest = new WebSocketRequest();
            webSocketRequest.setEvent(WebSocketMessageType.CHAT_MESSAGE_DELETE_ACK.name());
            webSocketRequest.setPayload(payload);

            Map<String, String> headers = new HashMap<>();
            headers.put("Authorization", SessionHelper.getAuthorizationHeader(sharedPreferences));
            stompClient.send("/app/send", headers, new Gson().toJson(webSocketRequest));

        } catch (Exception e) {
            Log.e(TAG, "Error while sending user status query message: " + e.getMessage(), e);
        }
    }

    /**
     * The heartbeat is sent straight to a topic destination, unlike the other events, which go
     * through "/app/send". It returns false only when the send throws, and there is no HTTP
     * fallback.
     */
    public boolean sendHeartbeat(SharedPreferences sharedPreferences, StompClient stompClient) {
        try {

            Map<String, Object> payload = new HashMap<>();
            // Carries the current epoch time in milliseconds.
            payload.put("heartbeat", new Date().getTime());

            WebSocketRequest webSocketRequest = new WebSocketRequest();
            webSocketRequest.setEvent(WebSocketMessageType.HEARTBEAT.name());
            webSocketRequest.setPayload(payload);

            Map<String, String> headers = new HashMap<>();
            headers.put("Authorization", SessionHelper.getAuthorizationHeader(sharedPreferences));
            stompClient.send("/topic/heartbeat", headers, new Gson().toJson(webSocketRequest));
            return true;

        } catch (Exception e) {
            Log.e(TAG, "Error while sending user status query message: " + e.getMessage(), e);
            return false;
        }
    }

    /**
     * Returns the sendChatMessage result, so true also covers a completed HTTP fallback. The
     * message id is passed so a fallback error can be matched to the local message.
     */
    public boolean sendNewChatMessage(SharedPreferences sharedPreferences, ChatMessage chatMessage, StompClient stompClient, String senderId, String recipientId) {
        //prepare it for server side
        Map<String, Object> payload = new HashMap<>();
        payload.put("message", chatMessage.getMessage());
        payload.put("messageId", chatMessage.getMessageId());
        payload.put("recipientId", recipientId);
        payload.put("senderId", senderId);
        payload.put("sentAt", Patterns.DateFormats.SERVER_FORMAT.format(chatMessage.getCreatedAt()));

        // replyMessageId is included only when it is non-blank. Otherwise the key is left out
        // entirely.
        if (!StringUtils.isBlank(chatMessage.getReplyMessageId())) {
            payload.put("replyMessageId", chatMessage.getReplyMessageId());
        }

        WebSocketRequest webSocketRequest = new WebSocketRequest();
        webSocketRequest.setEvent(WebSocketMessageType.CHAT_MESSAGE_NEW.name());
        webSocketRequest.setPayload(payload);

        return sendChatMessage(sharedPreferences, stompClient, webSocketRequest, chatMessage.getMessageId());
    }

    /**
     * Same socket-then-HTTP order as sendNewMessageAck, using the delivery ack endpoint.
     */
    public void sendDeliveredAck(SharedPreferences sharedPreferences, String messageId, StompClient stompClient) {
        Map<String, Object> payload = new HashMap<>();
        payload.put("messageId", messageId);

        WebSocketRequest webSocketRequest = new WebSocketRequest();
        webSocketRequest.setEvent(WebSocketMessageType.CHAT_MESSAGE_DELIVERED_ACK.name());
        webSocketRequest.setPayload(payload);

        boolean sent = sendChatMessageOverWebSocket(sharedPreferences, stompClient, webSocketRequest, messageId, false);
        if (!sent) {
            sendDeliveryAckViaHttp(this.chatApi, this.context, sharedPreferences, webSocketRequest);
        }
    }

    public void sendDeleteChatMessages(SharedPreferences sharedPreferences, List<ChatMessage> chatMessages, StompClient stompClient) {
        // Null or empty input sends nothing.
        if (chatMessages == null || chatMessages.isEmpty()) {
            return;
        }

        List<String> messageIds = new ArrayList<>();
        for (ChatMessage chatMessage : chatMessages) {
            // Incoming messages and messages with FAILED status are left out, so only the user's
            // own sent messages are deleted on the server.
            if (!chatMessage.isIncoming() && !StringUtils.equals(MessageStatus.FAILED.name(), chatMessage.getStatus())) {
                messageIds.add(chatMessage.getMessageId());
            }
        }

        // If every message was filtered out, no request is made.
        if (messageIds.isEmpty()) {
            return;
        }

        try {
            //prepare it for server side
            Map<String, Object> payload = new HashMap<>();
            payload.put("messageIds", messageIds);

            WebSocketRequest webSocketRequest = new WebSocketRequest();
            webSocketRequest.setEvent(WebSocketMessageType.CHAT_MESSAGE_DELETE.name());
            webSocketRequest.setPayload(payload);

            Map<String, String> headers = new HashMap<>();
            headers.put("Authorization", SessionHelper.getAuthorizationHeader(sharedPreferences));
            // Socket only, as with delete acks. A failed send is only logged.
            stompClient.send("/app/send", headers, new Gson().toJson(webSocketRequest));

        } catch (Exception e) {
            Log.e(TAG, "Error while sending user status query message: " + e.getMessage(), e);
        }
    }
}
