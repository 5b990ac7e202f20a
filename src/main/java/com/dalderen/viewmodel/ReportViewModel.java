/*
 * Deletes a post through PostSyncService on a background thread and posts the outcome to one
 * LiveData that the screen observes. The service receives the shared preferences and the post
 * repository along with the post.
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
import com.dalderen.chat.PostSyncService;
import com.dalderen.repository.PostRepository;
import com.dalderen.response.ServiceResponse;

/**
 * Holds the delete request for a post and exposes its result as an observable response.
 */
public class ReportViewModel extends AndroidViewModel {
    private PostSyncService remoteService;
    private PostRepository postDao;
    /**
     * The only output of this class; deletePost's result arrives here, posted from the background
     * thread.
     */
    private MutableLiveData<ServiceResponse> resultResponse = new MutableLiveData<>();
    private FirebaseAnalytics analytics;
    private final SharedPreferences preferences;

    public ReportViewModel(Application application) {
        super(application);
        this.remoteService = new PostSyncService(application);
        this.analytics = CommonUtils.getAnalytics(application);
        this.postDao = new PostRepository(application);
        this.preferences = PreferenceManager.getDefaultSharedPreferences(application);
    }


    /**
     * Deletes the post in the background; the outcome arrives through resultResponse.
     */
    public void deletePost(Post post) {
        // Returns at once. The server request and any local change run inside PostSyncService on
        // the background thread.
        ThreadHelper.runInBackground(unused -> remoteService.deletePost(preferences, post, postDao, resultResponse));
    }

    public MutableLiveData<ServiceResponse> getResultResponse() {
        return resultResponse;
    }
}
