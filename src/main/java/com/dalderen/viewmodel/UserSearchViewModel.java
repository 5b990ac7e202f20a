/*
 * Runs user search for a screen. Each term goes to UserNetworkService on a background thread, and
 * the result is posted to searchResponse. The screen keeps its current result list here through
 * setUsers, so the list lives as long as the ViewModel.
 */
package com.dalderen.viewmodel;

import android.app.Application;
import android.content.SharedPreferences;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dalderen.helpers.CommonUtils;
import com.dalderen.helpers.ThreadHelper;
import com.dalderen.chat.PostSyncService;
import com.dalderen.chat.UserNetworkService;
import com.dalderen.response.ServiceResponse;
import com.dalderen.response.server.UserProfileResponse;

import java.util.ArrayList;
import java.util.List;

public class UserSearchViewModel extends AndroidViewModel {

    private UserNetworkService remoteService;
    private MutableLiveData<ServiceResponse> searchResponse = new MutableLiveData<>();
    private List<UserProfileResponse> users = new ArrayList<>();
    private FirebaseAnalytics analytics;
    private final SharedPreferences preferences;

    public UserSearchViewModel(Application application) {
        super(application);
        this.remoteService = new UserNetworkService(application);
        this.analytics = CommonUtils.getAnalytics(application);
        this.preferences = PreferenceManager.getDefaultSharedPreferences(application);
    }

    public void setUsers(List<UserProfileResponse> users) {
        // Stores the caller's list reference rather than a copy.
        this.users = users;
    }

    public void search(String term) {
        // Runs at once, without the one-second delay of GroupChatViewModel.search, and passes the
        // term exactly as given.
        ThreadHelper.runInBackground(unused -> remoteService.searchUsers(preferences, term, searchResponse));
    }

    public MutableLiveData<ServiceResponse> getSearchResponse() {
        return searchResponse;
    }

    public List<UserProfileResponse> getUsers() {
        return users;
    }
}
