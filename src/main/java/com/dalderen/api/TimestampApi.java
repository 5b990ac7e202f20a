/*
 * Retrofit declaration of one authorized GET for the server timestamp.
 */
package com.dalderen.api;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;

/**
 * Endpoint: GET /core/app/timestamp
 */
public interface TimestampApi {

    /**
     * A full URL in the annotation makes Retrofit ignore the client's base URL for this call.
     */
    @GET("https://api.example/core/app/timestamp")
    Call<Map<String,Object>> getTimestamp(@Header("Authorization") String authToken);
}
