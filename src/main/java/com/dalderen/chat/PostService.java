/*
 * fetchFeed blocks on its HTTP call, so it must run off the main thread. Each of its paths posts
 * exactly one ServiceResponse tagged SERVER_STATUS_HTTP to result, which must therefore not be
 * null.
 */
package com.dalderen.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.dalderen.api.PostApi;
import com.dalderen.events.ApiEvent;
import com.dalderen.helpers.ApiServiceProvider;
import com.dalderen.response.ServiceResponse;

import retrofit2.Response;

import java.util.Map;

/**
 * The server status screen's HTTP check: the feed is fetched and only whether the server answered
 * it is reported; the posts themselves are not kept.
 */
public class PostService {
    private final PostApi postApi;

    public PostService(Context context) {
        postApi = ApiServiceProvider.createService(PostApi.class, context);
    }

    public void fetchFeed(SharedPreferences sharedPrefs, MutableLiveData<ServiceResponse> result) {
        ApiEvent event = ApiEvent.SERVER_STATUS_HTTP;
        // A missing token yields "Bearer NILL"; the check still goes out and the server's answer
        // decides the result.
        String accessToken = "Bearer " + sharedPrefs.getString("OAUTH_ACCESS_TOKEN", "NILL");
        try {
            Response<Map<String, Object>> response = postApi.getPosts(accessToken).execute();
            // Success needs only a 2xx status and a non-null body; the body's content is never
            // inspected.
            if (!response.isSuccessful() || response.body() == null) {
                String errorMessage = ApiServiceProvider.getErrorMessage(response.errorBody());
                Log.e("com.dalderen", "Error while checking the server with the feed: " + errorMessage);
                result.postValue(ServiceResponse.failureServiceResponse(event, errorMessage));
                return;
            }
            result.postValue(ServiceResponse.successServiceResponse(event, "Operation successful"));
        } catch (Exception e) {
            Log.e("com.dalderen", "Error while checking the server with the feed: " + e.getMessage(), e);
            result.postValue(ServiceResponse.failureServiceResponse(event, "Please check your internet. We're unable to connect to the server"));
        }
    }
}
