package com.dalderen.viewmodel;

import android.app.Application;
import android.content.SharedPreferences;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dalderen.chat.CommentService;
import com.dalderen.chat.PostSyncService;
import com.dalderen.helpers.CommonUtils;
import com.dalderen.helpers.ThreadHelper;
import com.dalderen.response.ServiceResponse;
import com.dalderen.response.server.UserProfileResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the login result and the profile list for the login screen; login results arrive through
 * loginResponse.
 */
public class AuthViewModel extends AndroidViewModel {
    private MutableLiveData<ServiceResponse> loginResponse = new MutableLiveData<>();
    private CommentService authRepo;
    private PostSyncService postRepo;
    private FirebaseAnalytics analytics;
    private List<UserProfileResponse> profiles = new ArrayList<>();
    private final SharedPreferences prefs;

    public AuthViewModel(Application application) {
        super(application);
        authRepo = new CommentService(application);
        postRepo = new PostSyncService(application);
        analytics = CommonUtils.getAnalytics(application);
        prefs = PreferenceManager.getDefaultSharedPreferences(application);
    }

    /**
     * The request runs off the main thread; the result is delivered only through loginResponse, so
     * observe it before calling.
     */
    public void login(String email, String password) {
        ThreadHelper.runInBackground(
                v -> authRepo.getCommentReactions(prefs, email, password, loginResponse)
        );
    }

    /**
     * Loads who reacted to a post (by its cloud id); the result arrives through loginResponse as
     * GET_POST_REACTIONS.
     */
    public void loadPostReactions(String postId) {
        ThreadHelper.runInBackground(
                v -> postRepo.getPostReactions(prefs, postId, loginResponse)
        );
    }

    /**
     * Keeps the caller's list itself, so later changes the caller makes to it show up here.
     */
    public void setProfiles(List<UserProfileResponse> profiles) {
        this.profiles = profiles;
    }

    public MutableLiveData<ServiceResponse> getLoginResponse() {
        return loginResponse;
    }

    public List<UserProfileResponse> getProfiles() {
        return profiles;
    }


}
