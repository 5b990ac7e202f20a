package com.dalderen.viewmodel;

import android.app.Application;
import android.content.SharedPreferences;

import androidx.lifecycle.a_2;
import androidx.lifecycle.u;
import androidx.preference.e_2;

import com.dalderen.helpers.ThreadHelper;
import com.dalderen.chat.PostSyncService;
import com.dalderen.repository.PostRepository;
import com.dalderen.response.ServiceResponse;

/**
 * Loads a single post by cloud id in the background; observers get the result only through
 * response.
 */
public class PostViewModel extends a_2 {

    private u<ServiceResponse> response;
    private PostSyncService postRemote;
    private PostRepository postRepository;
    private final SharedPreferences preferences;

    public PostViewModel(Application application) {
        super(application);
        this.response = new u<>();
        this.postRemote = new PostSyncService(application);
        this.postRepository = new PostRepository(application);
        this.preferences = e_2.a(application);
    }

    public void loadPosts(String cloudId) {
        // The post repository goes to the service together with the preferences and the holder
        // that receives the outcome.
        ThreadHelper.runInBackground(v -> postRemote.getSinglePost(preferences, cloudId, postRepository,response));
    }


    public u<ServiceResponse> getResponse() {
        return response;
    }
}
