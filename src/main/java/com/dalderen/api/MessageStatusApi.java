/*
 * Retrofit declarations for reading messages by id and posting status updates, each with the
 * caller's Authorization value.
 */
package com.dalderen.api;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * MESSAGE STATUS
 * GET  /core/app/messages?readIds=...
 * POST /core/app/messages/status
 * POST /core/app/user-messages/status
 */
public interface MessageStatusApi {

    /**
     * readIds travels as one percent-encoded query value, so the caller builds the whole list
     * string; a null value drops the parameter.
     */
    @GET("/core/app/messages")
    Call<Map<String,Object>> getMessages(@Header("Authorization") String authToken,
                                         @Query("readIds") String readIds);

    /**
     * Same shape as updateUserMessageStatus but on the messages path; only the URL differs.
     */
    @POST("/core/app/messages/status")
    Call<Map<String,Object>> updateMessageStatus(@Header("Authorization") String authToken, @Body Map<String, Object> body);

    @POST("/core/app/user-messages/status")
    Call<Map<String,Object>> updateUserMessageStatus(@Header("Authorization") String authToken, @Body Map<String, Object> body);
}
