/*
 * Builds a new post from the composed text and its author, stores it locally and then syncs it to
 * the server, reporting on createPostResponse. createPost needs a non-null User, which
 * getCurrentUser can supply: it resolves a signed-in, non-anonymous Firebase account that has an
 * email to its local User.
 */
package com.dalderen.viewmodel;

import android.app.Application;
import android.content.SharedPreferences;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.dalderen.chat.PostSyncService;
import com.dalderen.chat.model.Post;
import com.dalderen.chat.model.User;
import com.dalderen.helpers.CommonUtils;
import com.dalderen.helpers.ThreadHelper;
import com.dalderen.repository.PostRepository;
import com.dalderen.repository.UserRepository;
import com.dalderen.response.ServiceResponse;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Date;

public class CreatePostViewModel extends AndroidViewModel {
    private PostSyncService postRepo;
    private UserRepository userDao;
    private MutableLiveData<ServiceResponse> createPostResponse = new MutableLiveData<>();
    private FirebaseAnalytics analytics;
    private PostRepository postDao;
    private final SharedPreferences prefs;

    public CreatePostViewModel(Application application) {
        super(application);
        userDao = new UserRepository(application);
        postRepo = new PostSyncService(application);
        analytics = CommonUtils.getAnalytics(application);
        postDao = new PostRepository(application);
        prefs = PreferenceManager.getDefaultSharedPreferences(application);
    }

    /**
     * Saves the new post locally and then sends it to the server, reporting
     * the result on createPostResponse.
     */
    public void createPost(String message, User user) {
        Post post = new Post();
        post.setContent(message);
        post.setCreatedAt(new Date());
        // The author's email doubles as authorId, the same key the local user store is searched by
        // in getCurrentUser.
        post.setAuthor(user.getName());
        post.setAuthorId(user.getEmail());
        post.setAuthorProfilePic(user.getPhotoUrl());
        post.setPostImages(new ArrayList<>());
        post.setTags(new ArrayList<>());
        // Marked unsynced here, so the local row written next records that the server has not yet
        // accepted the post.
        post.setServerSync(false);
        // This write runs on the caller's thread, before the background job starts, so the post is
        // stored locally before any server request is made.
        postDao.updatePost(post);
        // postDao is passed along with the post, so the sync service works with the same local
        // store this method just wrote to.
        ThreadHelper.runInBackground(
                v -> postRepo.savePost(prefs, postDao, post, createPostResponse)
        );
    }

    public FirebaseAnalytics getAnalytics() {
        return analytics;
    }

    public User getCurrentUser() {
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser != null && !firebaseUser.isAnonymous()
                && !StringUtils.isBlank(firebaseUser.getEmail())) {
            return userDao.findByEmail(firebaseUser.getEmail());
        }
        // Null means there is no signed-in, non-anonymous account with a non-blank email.
        return null;
    }

    public MutableLiveData<ServiceResponse> getCreatePostResponse() {
        return createPostResponse;
    }

    public SharedPreferences getPrefs() {
        return prefs;
    }

}
