/*
 * Supports composing and editing posts. submitPost either starts an image upload or saves the
 * post, depending on the pending id list the screen sets. Saves and updates go to PostSyncService
 * on a background thread along with the post repository, with results on listResponse; upload
 * results go to actionResponse. The user handed to the uploader is looked up once through
 * getCachedUser and reused after that.
 */
package com.dalderen.viewmodel;

import android.app.Application;
import android.content.SharedPreferences;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dalderen.chat.model.Post;
import com.dalderen.chat.model.User;
import com.dalderen.helpers.CommonUtils;
import com.dalderen.helpers.ImageUploader;
import com.dalderen.helpers.ThreadHelper;
import com.dalderen.chat.PostSyncService;
import com.dalderen.repository.PostRepository;
import com.dalderen.repository.UserRepository;
import com.dalderen.response.ServiceResponse;

import java.util.ArrayList;
import java.util.List;

public class GroupListViewModel extends AndroidViewModel {

    private PostSyncService remoteService;
    private PostRepository groupDao;
    private UserRepository userDao;
    /**
     * Set on the first getCachedUser call that finds a row and never refreshed. submitPost passes
     * it to the uploader, so it is null there unless getCachedUser ran first.
     */
    private User cachedUser;
    private MutableLiveData<ServiceResponse> listResponse = new MutableLiveData<>();
    private MutableLiveData<ServiceResponse> actionResponse = new MutableLiveData<>();
    private List<String> memberIds = new ArrayList<>();
    private List<String> pendingIds = new ArrayList<>();
    private FirebaseAnalytics analytics;
    private final SharedPreferences preferences;

    public GroupListViewModel(Application application) {
        super(application);
        this.userDao = new UserRepository(application);
        this.remoteService = new PostSyncService(application);
        this.analytics = CommonUtils.getAnalytics(application);
        this.groupDao = new PostRepository(application);
        this.preferences = PreferenceManager.getDefaultSharedPreferences(application);
    }

    /**
     * While pending ids exist, only the first is passed to the uploader and the post is not
     * saved; otherwise the post gets the empty pending list as its images before saving.
     */
    public void submitPost(Post post) {
        if (!pendingIds.isEmpty()) {
            ImageUploader.uploadImage(pendingIds.get(0), cachedUser, actionResponse);
        } else {
            // The post receives the same list object held in pendingIds, not a copy.
            post.setPostImages(pendingIds);
            savePost(post);
        }
    }

    public void setMemberIds(List<String> userIds) {
        this.memberIds = userIds;
    }

    /**
     * The userId is used only while no user is cached. Once a lookup succeeds, later calls return
     * that user whatever id they pass; a null lookup result is retried on the next call.
     */
    public User getCachedUser(String userId) {
        if (this.cachedUser == null) {
            this.cachedUser = userDao.findByEmail(userId);
        }

        return this.cachedUser;
    }

    public void savePost(Post post) {
        // The call returns at once; the save runs in the background and its result arrives on
        // listResponse.
        ThreadHelper.runInBackground(unused -> remoteService.savePost(preferences, groupDao, post, listResponse));
    }

    /**
     * Sends the edited post; the result arrives through listResponse as UPDATE_POST.
     */
    public void updatePost(Post post) {
        ThreadHelper.runInBackground(unused -> remoteService.updatePost(preferences, groupDao, post, listResponse));
    }

    public void setPendingIds(List<String> pendingIds) {
        // Stores the caller's list reference, so the caller's later changes to that list are seen
        // by submitPost.
        this.pendingIds = pendingIds;
    }


    public MutableLiveData<ServiceResponse> getActionResponse() {
        return actionResponse;
    }

    public FirebaseAnalytics getAnalytics() {
        return analytics;
    }

    public List<String> getMemberIds() {
        return memberIds;
    }

    public List<String> getPendingIds() {
        return pendingIds;
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public MutableLiveData<ServiceResponse> getListResponse() {
        return listResponse;
    }

}
