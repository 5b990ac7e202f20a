/*
 * Runs comment deletions and updates for a post on a background thread. Each operation has its own
 * LiveData, so a screen can react to deletes and updates separately. Both calls go to
 * CommentService with the default shared preferences, the comment and its post.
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
import com.dalderen.chat.model.Comment;
import com.dalderen.chat.model.Post;
import com.dalderen.chat.CommentService;
import com.dalderen.repository.CommentRepository;
import com.dalderen.response.ServiceResponse;

public class CommentViewModel extends AndroidViewModel {

    private MutableLiveData<ServiceResponse> deleteResponse;
    private MutableLiveData<ServiceResponse> updateResponse;

    private CommentService commentRemote;
    private CommentRepository commentRepository;
    private FirebaseAnalytics analytics;

    private final SharedPreferences preferences;

    /**
     * Both response holders are created here, so the getters never return null and observers can
     * attach before the first request.
     */
    public CommentViewModel(Application application) {
        super(application);
        this.deleteResponse = new MutableLiveData<>();
        this.updateResponse = new MutableLiveData<>();
        this.commentRemote = new CommentService(application);
        this.commentRepository = new CommentRepository(application);
        this.analytics = CommonUtils.getAnalytics(application);
        this.preferences = PreferenceManager.getDefaultSharedPreferences(application);
    }

    public void deleteComment(Post post,  Comment comment) {
        // The result goes to deleteResponse only.
        ThreadHelper.runInBackground(v -> commentRemote.deleteComment(preferences, comment, post, deleteResponse));
    }

    public void updateComment(Post post,  Comment comment) {
        // The result goes to updateResponse only, so observers of deleteResponse never see it.
        ThreadHelper.runInBackground(v -> commentRemote.updateComment(preferences, comment, post, updateResponse));
    }

    public MutableLiveData<ServiceResponse> getDeleteResponse() {
        return deleteResponse;
    }

    public MutableLiveData<ServiceResponse> getUpdateResponse() {
        return updateResponse;
    }


}
