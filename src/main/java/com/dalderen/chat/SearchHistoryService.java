/*
 * Uploads search terms to the backend at most once a day, using a timestamp kept in
 * SharedPreferences as the throttle. The single-entry method wraps its argument in a list and
 * delegates to the list method, which rejects a null or empty list, then checks the timestamp.
 * Only after a successful server reply does it move the timestamp a day ahead. The Retrofit call
 * blocks the calling thread, and every outcome is posted to an optional MutableLiveData as a
 * ServiceResponse.
 */
package com.dalderen.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.dalderen.api.SearchHistoryApi;
import com.dalderen.chat.model.SearchHistory;
import com.dalderen.events.ApiEvent;
import com.dalderen.helpers.ApiServiceProvider;
import com.dalderen.response.ServiceResponse;

import retrofit2.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchHistoryService {

    private Context context;

    /**
     * Retrofit client for the search history endpoint, created once in the constructor.
     */
    private SearchHistoryApi api;

    public SearchHistoryService(Context context) {
        api = ApiServiceProvider.createService(SearchHistoryApi.class, context);
        this.context = context;
    }

    /**
     * Convenience entry point that wraps one entry in an immutable single-element list and
     * delegates to saveSearchHistories.
     */
    public void saveSearchHistory(SharedPreferences sharedPreferences, SearchHistory searchHistory, MutableLiveData<ServiceResponse> onResultListener) {
        saveSearchHistories(sharedPreferences, Collections.singletonList(searchHistory), onResultListener);
    }

    public void saveSearchHistories(SharedPreferences sharedPreferences, List<SearchHistory> searchHistories, MutableLiveData<ServiceResponse> onResultListener) {
        final ApiEvent event = ApiEvent.SAVE_SEARCH_HISTORY;

        if (searchHistories == null || searchHistories.isEmpty()) {
            Log.e("com.dalderen", "Empty search histories in saveSearchHistory");
            if (onResultListener != null)
                onResultListener.postValue(ServiceResponse.failureServiceResponse(event, "Empty search histories supplied"));
            return;
        }

        // A missing key defaults to 0, so the first call always uploads; calls inside the window
        // post success but their terms are dropped, not queued.
        long nextSync = sharedPreferences.getLong("NEXT_SEARCH_HISTORY_SYNC", 0L);
        if (System.currentTimeMillis() < nextSync) {
            if (onResultListener != null)
                onResultListener.postValue(ServiceResponse.successServiceResponse(event, "Not yet time for Sync"));
            return;
        }

        // Only the search term of each entry is sent; other fields of SearchHistory are not part
        // of the request.
        List<String> stringList = new ArrayList<>();
        for (SearchHistory searchHistory : searchHistories) {
            stringList.add(searchHistory.getSearchTerm());
        }

        Map<String, Object> requestBody = new HashMap<>();
        requestBody.put("searchTerms", stringList);

        String accessToken = "Bearer " + sharedPreferences.getString("OAUTH_ACCESS_TOKEN", "NILL");
        try {
            Response<Map<String, Object>> response = api.addSearchHistory(accessToken, requestBody).execute();
            if (!response.isSuccessful() || response.body() == null) {
                String errorMessage = ApiServiceProvider.getErrorMessage(response.errorBody());
                Log.e("com.dalderen", "Error while saving search history to the server: " + errorMessage);
                if (onResultListener != null)
                    onResultListener.postValue(ServiceResponse.failureServiceResponse(event, errorMessage));
                return;
            }
            // Sync search history at most once a day
            nextSync = System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS;
            // The timestamp is written only after a successful reply, so a failed upload leaves it
            // unchanged and the next call retries; a success at 09:00 skips every call until 09:00
            // the next day.
            sharedPreferences.edit().putLong("NEXT_SEARCH_HISTORY_SYNC", nextSync).apply();
            if (onResultListener != null)
                onResultListener.postValue(ServiceResponse.successServiceResponse(event, "Operation successful"));
        } catch (Exception e) {
            Log.e("com.dalderen", "Error while saving search history to the server: " + e.getMessage(), e);
            if (onResultListener != null)
                onResultListener.postValue(ServiceResponse.failureServiceResponse(event, "Please check your internet. We're unable to connect to the server"));
            return;
        }
    }

}
