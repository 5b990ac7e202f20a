/*
 * Retrofit declaration of one authorized POST that sends a caller-built map to the chat
 * message-request endpoint.
 */
package com.dalderen.api;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * Endpoint: POST /core/app/chats/message-request
 */
public interface MessageRequestApi {

    @POST("/core/app/chats/message-request")
    Call<Map<String,Object>> sendMessageRequest(@Header("Authorization") String authToken, @Body Map<String, Object> body);
}
