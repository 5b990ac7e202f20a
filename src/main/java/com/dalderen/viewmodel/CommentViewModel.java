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

/**
 * Exposes two holders so observers can follow the two comment actions apart.
 */
public class CommentViewModel extends AndroidViewModel {

    private MutableLiveData<ServiceResponse> likesResponse;
    private MutableLiveData<ServiceResponse> commentsResponse;

    private CommentService commentRemote;
    private CommentRepository commentRepository;
    private FirebaseAnalytics analytics;

    private final SharedPreferences preferences;

    public CommentViewModel(Application application) {
        super(application);
        this.likesResponse = new MutableLiveData<>();
        this.commentsResponse = new MutableLiveData<>();
        this.commentRemote = new CommentService(application);
        this.commentRepository = new CommentRepository(application);
        this.analytics = CommonUtils.getAnalytics(application);
        this.preferences = PreferenceManager.getDefaultSharedPreferences(application);
    }

    public void likePost(Post post,  Comment comment) {
        // The result goes to likesResponse only.
        ThreadHelper.runInBackground(v -> commentRemote.deleteComment(preferences, comment, post, likesResponse));
    }

    public void unlikePost(Post post,  Comment comment) {
        // The result goes to commentsResponse only, so observers of likesResponse never see it.
        ThreadHelper.runInBackground(v -> commentRemote.updateComment(preferences, comment, post, commentsResponse));
    }

    public MutableLiveData<ServiceResponse> getLikesResponse() {
        return likesResponse;
    }

    public MutableLiveData<ServiceResponse> getCommentsResponse() {
        return commentsResponse;
    }


}
