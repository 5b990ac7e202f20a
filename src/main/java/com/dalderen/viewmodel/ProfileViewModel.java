/*
 * Fetches follower and following lists for a profile on a background thread and reports both into
 * the single response holder. The profiles list is state that the screen stores with setProfiles
 * and reads with getProfiles; the fetches do not fill it. The analytics instance is only handed
 * out through getAnalytics.
 */
package com.dalderen.viewmodel;

import android.app.Application;
import android.content.SharedPreferences;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dalderen.helpers.CommonUtils;
import com.dalderen.helpers.ThreadHelper;
import com.dalderen.chat.UserNetworkService;
import com.dalderen.response.ServiceResponse;
import com.dalderen.response.server.UserProfileResponse;

import java.util.List;

public class ProfileViewModel extends AndroidViewModel {

    private UserNetworkService userRemote;
    private FirebaseAnalytics analytics;

    private MutableLiveData<ServiceResponse> response;
    private List<UserProfileResponse> profiles;

    private final SharedPreferences preferences;

    public ProfileViewModel(Application application) {
        super(application);
        this.response = new MutableLiveData<>();
        this.profiles = new java.util.ArrayList<>();
        userRemote = new UserNetworkService(application);

        this.analytics = CommonUtils.getAnalytics(application);
        this.preferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(application);
    }

    public void setProfiles(List<UserProfileResponse> profiles) {
        // Replaces the list reference and keeps the list that was passed in.
        this.profiles = profiles;
    }

    public void fetchFollowers(String cloudId) {
        // Because followers and followings share response, an observer has to tell them apart by
        // the response contents, and a later result becomes the current value in place of an
        // earlier one.
        ThreadHelper.runInBackground(v -> userRemote.getFollowers(preferences, cloudId, response));
    }

    /**
     * Requests followings for cloudId and reports into the same response holder as fetchFollowers.
     */
    public void fetchFollowings(String cloudId) {
        ThreadHelper.runInBackground(v -> userRemote.getFollowings(preferences, cloudId, response));
    }

    public FirebaseAnalytics getAnalytics() {
        return analytics;
    }

    public MutableLiveData<ServiceResponse> getResponse() {
        return response;
    }

    public List<UserProfileResponse> getProfiles() {
        return profiles;
    }
}
