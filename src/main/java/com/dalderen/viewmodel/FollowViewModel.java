/*
 * Handles following and unfollowing users and loading a user's profile for the followers screen,
 * with network calls on a background thread through UserNetworkService. Results arrive on
 * followResponse. The followers list is held here for the screen and replaced through
 * setFollowers, so it survives configuration changes as a ViewModel field.
 */
package com.dalderen.viewmodel;

import android.app.Application;
import android.content.SharedPreferences;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dalderen.chat.model.Post;
import com.dalderen.helpers.CommonUtils;
import com.dalderen.helpers.ThreadHelper;
import com.dalderen.chat.UserNetworkService;
import com.dalderen.response.ServiceResponse;

import java.util.ArrayList;
import java.util.List;

public class FollowViewModel extends AndroidViewModel {

    private UserNetworkService followService;
    private MutableLiveData<ServiceResponse> followResponse = new MutableLiveData<>();
    private List<Post> followers = new ArrayList<>();
    private FirebaseAnalytics analytics;
    private final SharedPreferences preferences;

    public FollowViewModel(Application application) {
        super(application);
        this.followService = new UserNetworkService(application);
        this.analytics = CommonUtils.getAnalytics(application);
        this.preferences = PreferenceManager.getDefaultSharedPreferences(application);
    }

    public void updateFollow(String userId, String action) {
        ThreadHelper.runInBackground(unused -> {
            // The response target is null, so the screen gets no result for this call.
            followService.connectUser(preferences, userId, action, null);

            // The flag is set only after connectUser returns, and only for the "FOLLOW" action.
            // Other actions leave USER_HAS_CONNECTIONS as it was, so nothing here sets it back to
            // false.
            if ("FOLLOW".equals(action)) {
                preferences.edit().putBoolean("USER_HAS_CONNECTIONS", true).apply();
            }
        });
    }

    public void setFollowers(List<Post> followers) {
        this.followers = followers;
    }

    public void loadFollowers(String userId) {
        // The followers data comes from getUserProfile, and its result is posted to
        // followResponse.
        ThreadHelper.runInBackground(unused -> followService.getUserProfile(preferences, userId, followResponse));
    }

    public FirebaseAnalytics getAnalytics() {
        return analytics;
    }

    public String getLoggedInUserId() {
        // Returns "" when no id has been stored.
        return preferences.getString("LOGGED_IN_USER_ID", "");
    }

    public List<Post> getFollowers() {
        return followers;
    }

    public MutableLiveData<ServiceResponse> getFollowResponse() {
        return followResponse;
    }
}
