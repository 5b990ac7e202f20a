package com.dalderen.api;

import com.dalderen.requests.WebSocketRequest;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Chat APIs.
 */
public interface ChatApi {

    /**
     * Get all conversations.
     * Endpoint: GET /core/app/chats
     */
    @GET("/core/app/chats")
    Call<Map<String,Object>> getChats(@Header("Authorization") String authToken);

    /**
     * Get unread conversations.
     * Endpoint: GET core/app/chats/conversations/unread
     */
    @GET("core/app/chats/conversations/unread")
    Call<Map<String,Object>> getUnreadConversations(@Header("Authorization") String authToken);

    /**
     * Get undelivered acknowledgements.
     * Endpoint: GET core/app/chats/conversations/delivery_unack
     */
    @GET("core/app/chats/conversations/delivery_unack")
    Call<Map<String,Object>> getUndeliveredAcks(@Header("Authorization") String authToken);

    /**
     * Endpoint: POST core/app/chats/conversation
     */
    @POST("core/app/chats/conversation")
    Call<Map<String,Object>> sendConversation(@Header("Authorization") String authToken,
                                              @Body WebSocketRequest message);

    /**
     * Get the conversation with a user.
     * Endpoint: GET core/app/chats/conversation/{recipientId}
     */
    @GET("core/app/chats/conversation/{recipientId}")
    Call<Map<String,Object>> getConversation(@Header("Authorization") String authToken,
                                             @Path("recipientId") String recipientId);

    /**
     * Acknowledge a new message.
     * Endpoint: POST core/app/chats/ack/new_message
     */
    @POST("core/app/chats/ack/new_message")
    Call<Map<String,Object>> ackNewMessage(@Header("Authorization") String authToken,
                                           @Body WebSocketRequest message);

    /**
     * Acknowledge delivery of a message.
     * Endpoint: POST core/app/chats/ack/message_delivery
     */
    @POST("core/app/chats/ack/message_delivery")
    Call<Map<String,Object>> ackMessageDelivery(@Header("Authorization") String authToken,
                                                @Body WebSocketRequest message);
}
