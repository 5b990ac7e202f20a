/*
 * Retrofit declaration of one authorized POST that registers a caller-built push token map,
 * returning a generic map.
 */
package com.dalderen.api;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * Endpoint: POST /core/app/push-token
 */
public interface PushTokenApi {

    @POST("/core/app/push-token")
    Call<Map<String,Object>> registerPushToken(@Header("Authorization") String authToken, @Body Map<String, Object> body);
}
