/*
 * Serves a screen that sends a message status update after a short delay and loads a single post.
 * Only post loads are given the response holder; the status update passes null in its place, so it
 * does not report into response.
 */
package com.dalderen.viewmodel;

import android.app.Application;
import android.content.SharedPreferences;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.preference.PreferenceManager;

import com.dalderen.helpers.ThreadHelper;
import com.dalderen.chat.PostSyncService;
import com.dalderen.chat.UserMessageService;
import com.dalderen.repository.PostRepository;
import com.dalderen.response.ServiceResponse;

public class MessageViewModel extends AndroidViewModel {

    private MutableLiveData<ServiceResponse> response;
    private PostSyncService postRemote;
    private PostRepository postRepository;
    private UserMessageService messageRemote;
    private final SharedPreferences preferences;

    public MessageViewModel(Application application) {
        super(application);
        this.response = new MutableLiveData<>();
        this.postRemote = new PostSyncService(application);
        this.postRepository = new PostRepository(application);
        this.messageRemote = new UserMessageService(application);
        this.preferences = PreferenceManager.getDefaultSharedPreferences(application);
    }


    public void submitWithDelay(String status, String messageId) {
        // Waits 1000 ms on a background thread before sending, and passes status and messageId on
        // unchanged.
        ThreadHelper.runInBackgroundDelayed(v -> messageRemote.updateMessageStatus(preferences, status, messageId, null),1000L);
    }

    public void loadPostDetail(String cloudId) {
        // The post service receives the repository together with the response holder.
        ThreadHelper.runInBackground(v -> postRemote.getSinglePost(preferences, cloudId, postRepository,response));
    }


    public MutableLiveData<ServiceResponse> getResponse() {
        return response;
    }
}
