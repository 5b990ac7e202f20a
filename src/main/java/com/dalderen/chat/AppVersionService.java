/*
 * The advice comes from a blocking Retrofit call, so syncAppVersion must run off the main thread.
 * The outcome goes out through LiveData.postValue, which any thread may call. On success the four
 * advice strings are written in one commit before success is posted. A failed answer or any
 * exception leaves the stored advice untouched and posts a failure instead. A null result is
 * accepted and simply means nobody is told.
 */
package com.dalderen.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.dalderen.api.TimestampApi;
import com.dalderen.events.ApiEvent;
import com.dalderen.helpers.ApiServiceProvider;
import com.dalderen.helpers.MapValues;
import com.dalderen.response.ServiceResponse;

import retrofit2.Response;

import java.util.Map;

/**
 * Asks the server what it advises for this app version (the AppVersion header of the request) and
 * keeps the advice in the APP_VERSION_* preferences that SplashActivity and AppVersionActivity read.
 */
public class AppVersionService {
    /**
     * Built once per instance by ApiServiceProvider and reused for every sync.
     */
    private final TimestampApi timestampApi;

    public AppVersionService(Context context) {
        timestampApi = ApiServiceProvider.createService(TimestampApi.class, context);
    }

    public void syncAppVersion(SharedPreferences sharedPrefs, MutableLiveData<ServiceResponse> result) {
        ApiEvent event = ApiEvent.APP_VERSION;
        // With no stored token the header becomes "Bearer NILL" and the request is still sent.
        String accessToken = "Bearer " + sharedPrefs.getString("OAUTH_ACCESS_TOKEN", "NILL");
        try {
            Response<Map<String, Object>> response = timestampApi.getTimestamp(accessToken).execute();
            Map<String, Object> data = response.body() != null ? MapValues.getMap(response.body(), "data") : null;
            // A 2xx answer without a data map also counts as failure; errorBody() is then null, so
            // the message is whatever getErrorMessage gives for null.
            if (!response.isSuccessful() || data == null) {
                String errorMessage = ApiServiceProvider.getErrorMessage(response.errorBody());
                Log.e("com.dalderen", "Error while getting the app version advice from server: " + errorMessage);
                if (result != null) {
                    result.postValue(ServiceResponse.failureServiceResponse(event, errorMessage));
                }
                return;
            }
            SharedPreferences.Editor editor = sharedPrefs.edit()
                    .putString("APP_VERSION_ADVICE", MapValues.getString(data, "advice"))
                    .putString("APP_VERSION_CHANGE_LOG", MapValues.getString(data, "changeLog"))
                    .putString("APP_VERSION_CURRENT_VERSION_STRING", MapValues.getString(data, "currentVersion"))
                    .putString("APP_VERSION_UPDATE_URL", MapValues.getString(data, "updateUrl"));
            // The first UPDATE advice shows at the next start; the version screen then puts it off.
            if (!sharedPrefs.contains("APP_VERSION_NEXT_UPDATE_SCREEN_TIME")) {
                // Only seeded when absent, so a later sync never moves back a time the version
                // screen has already put off.
                editor.putLong("APP_VERSION_NEXT_UPDATE_SCREEN_TIME", System.currentTimeMillis());
            }
            // commit() writes synchronously, so observers of the success posted below read the new
            // advice.
            editor.commit();
            if (result != null) {
                result.postValue(ServiceResponse.successServiceResponse(event, "Operation successful"));
            }
        } catch (Exception e) {
            Log.e("com.dalderen", "Error while getting the app version advice from server: " + e.getMessage(), e);
            if (result != null) {
                result.postValue(ServiceResponse.failureServiceResponse(event, "Please check your internet. We're unable to connect to the server"));
            }
        }
    }
}
