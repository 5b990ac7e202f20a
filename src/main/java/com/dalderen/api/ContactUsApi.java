/*
 * Retrofit declaration of a single authorized POST that submits a caller-built map to the contact
 * endpoint.
 */
package com.dalderen.api;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * Endpoint: POST /core/app/contact-us
 */
public interface ContactUsApi {

    /**
     * The response comes back as a generic map read by key.
     */
    @POST("/core/app/contact-us")
    Call<Map<String,Object>> submitContactUs(@Header("Authorization") String authToken, @Body Map<String, Object> body);
}
