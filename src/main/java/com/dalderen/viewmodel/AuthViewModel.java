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
 * Holds who reacted to a post or a comment for the reactions screens; results arrive through
 * reactionsResponse.
 */
public class AuthViewModel extends AndroidViewModel {
    private MutableLiveData<ServiceResponse> reactionsResponse = new MutableLiveData<>();
    private CommentService commentRepo;
    private PostSyncService postRepo;
    private FirebaseAnalytics analytics;
    private List<UserProfileResponse> profiles = new ArrayList<>();
    private final SharedPreferences prefs;

    public AuthViewModel(Application application) {
        super(application);
        commentRepo = new CommentService(application);
        postRepo = new PostSyncService(application);
        analytics = CommonUtils.getAnalytics(application);
        prefs = PreferenceManager.getDefaultSharedPreferences(application);
    }

    /**
     * The request runs off the main thread; the result is delivered only through reactionsResponse, so
     * observe it before calling.
     */
    public void loadCommentReactions(String postId, String commentId) {
        ThreadHelper.runInBackground(
                v -> commentRepo.getCommentReactions(prefs, postId, commentId, reactionsResponse)
        );
    }

    /**
     * Loads who reacted to a post (by its cloud id); the result arrives through reactionsResponse as
     * GET_POST_REACTIONS.
     */
    public void loadPostReactions(String postId) {
        ThreadHelper.runInBackground(
                v -> postRepo.getPostReactions(prefs, postId, reactionsResponse)
        );
    }

    /**
     * Keeps the caller's list itself, so later changes the caller makes to it show up here.
     */
    public void setProfiles(List<UserProfileResponse> profiles) {
        this.profiles = profiles;
    }

    public MutableLiveData<ServiceResponse> getReactionsResponse() {
        return reactionsResponse;
    }

    public List<UserProfileResponse> getProfiles() {
        return profiles;
    }


}
