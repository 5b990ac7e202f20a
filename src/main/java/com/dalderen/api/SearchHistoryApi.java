/*
 * Retrofit declaration of one authorized POST that adds a caller-built map to search history,
 * returning a generic map.
 */
package com.dalderen.api;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * Endpoint: POST /core/app/search-history
 */
public interface SearchHistoryApi {

    @POST("/core/app/search-history")
    Call<Map<String,Object>> addSearchHistory(@Header("Authorization") String authToken, @Body Map<String, Object> body);
}
