/*
 * Loads one post by cloud id for display. The request runs on a background thread through
 * PostSyncService, which receives the PostRepository and the response holder that getResponse
 * exposes.
 */
package com.dalderen.viewmodel;

import android.app.Application;
import android.content.SharedPreferences;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.preference.PreferenceManager;

import com.dalderen.helpers.ThreadHelper;
import com.dalderen.chat.PostSyncService;
import com.dalderen.repository.PostRepository;
import com.dalderen.response.ServiceResponse;

public class PostViewModel extends AndroidViewModel {

    private MutableLiveData<ServiceResponse> response;
    private PostSyncService postRemote;
    private PostRepository postRepository;
    private final SharedPreferences preferences;

    public PostViewModel(Application application) {
        super(application);
        this.response = new MutableLiveData<>();
        this.postRemote = new PostSyncService(application);
        this.postRepository = new PostRepository(application);
        this.preferences = PreferenceManager.getDefaultSharedPreferences(application);
    }

    public void loadPost(String cloudId) {
        // Each call starts a new request, and the results of all calls arrive in the same response
        // holder.
        ThreadHelper.runInBackground(v -> postRemote.getSinglePost(preferences, cloudId, postRepository,response));
    }


    public MutableLiveData<ServiceResponse> getResponse() {
        return response;
    }
}
