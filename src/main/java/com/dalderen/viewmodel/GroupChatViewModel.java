/*
 * Runs a combined post and user search and handles liking posts. A search waits one second and
 * then queries posts and users into separate LiveData fields. It also stores the term in the local
 * search history, sends the same history entry to the server and logs an analytics event. Liking
 * writes the local state before the reaction request. The post and participant lists are held for
 * the screen, which sets them.
 */
package com.dalderen.viewmodel;

import android.app.Application;
import android.content.SharedPreferences;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dalderen.chat.model.Post;
import com.dalderen.chat.model.SearchHistory;
import com.dalderen.helpers.AnalyticsEvents;
import com.dalderen.helpers.CommonUtils;
import com.dalderen.helpers.ThreadHelper;
import com.dalderen.chat.PostSyncService;
import com.dalderen.chat.SearchHistoryService;
import com.dalderen.chat.UserNetworkService;
import com.dalderen.repository.PostRepository;
import com.dalderen.repository.SearchHistoryRepository;
import com.dalderen.response.ServiceResponse;
import com.dalderen.response.server.UserProfileResponse;

import java.util.ArrayList;
import java.util.List;

public class GroupChatViewModel extends AndroidViewModel {

    private PostSyncService messageService;
    private UserNetworkService memberService;
    private SearchHistoryService roomService;

    private PostRepository messageDao;
    /**
     * chatDao is static, so each new GroupChatViewModel replaces the repository instance that
     * every other instance then uses.
     */
    private static SearchHistoryRepository chatDao;

    private MutableLiveData<ServiceResponse> postsResponse = new MutableLiveData<>();
    private MutableLiveData<ServiceResponse> usersResponse = new MutableLiveData<>();
    private String searchTerm;
    private boolean loaded = false;
    private MutableLiveData<Boolean> loadingState = new MutableLiveData<>();
    private MutableLiveData<Boolean> followState = new MutableLiveData<>();
    private List<UserProfileResponse> participants = new ArrayList<>();
    private List<Post> messages = new ArrayList<>();
    private FirebaseAnalytics analytics;
    private final SharedPreferences preferences;

    public GroupChatViewModel(Application application) {
        super(application);
        this.messageService = new PostSyncService(application);
        this.memberService = new UserNetworkService(application);
        this.roomService = new SearchHistoryService(application);
        this.messageDao = new PostRepository(application);
        this.chatDao = new SearchHistoryRepository(application);
        // setValue needs the main thread, where ViewModels are created, and it gives observers an
        // initial false at once.
        this.loadingState.setValue(false);
        this.analytics = CommonUtils.getAnalytics(application);
        this.preferences = PreferenceManager.getDefaultSharedPreferences(application);
    }

    public long insertMessage(Post post) {
        return messageDao.insertPost(post);
    }

    public void setLiked(Post post, boolean liked) {
        ThreadHelper.runInBackground(unused -> {
            // The local love flag is written before the network call, so it stays changed whatever
            // the reaction request returns. A null response target means no result is posted.
            messageDao.toggleLove(post.getId(), liked);
            if (liked) {
                messageService.savePostReaction(preferences, post, null);
            } else {
                messageService.deletePostReaction(preferences, post, null);
            }
        });
    }

    public void setMessages(List<Post> messages) {
        this.messages = messages;
    }

    /**
     * Null or empty terms are ignored; otherwise the search starts after a one second delay.
     */
    public void search(String searchTerm){
        if (searchTerm != null && !searchTerm.isEmpty()) {
            // The term is stored right away, before the delay, so getSearchTerm returns the newest
            // term while its search is still pending. Each call schedules its own delayed task.
            setSearchTerm(searchTerm);
            ThreadHelper.runInBackgroundDelayed(unused -> {
                // Posts and users are both searched with the same term.
                messageService.searchPosts(preferences, searchTerm, postsResponse);
                memberService.searchUsers(preferences, searchTerm, usersResponse);
                String userId = CommonUtils.getCurrentUserIdentifier();
                // The history entry pairs the term with the current user identifier. It is saved
                // locally first, then the same object is sent to the server with no response
                // target.
                SearchHistory room = new SearchHistory(searchTerm, userId);
                chatDao.saveSearch(room);
                roomService.saveSearchHistory(preferences, room, null);

                AnalyticsEvents.logSearch(analytics);
            }, 1000L);
        }
    }

    public void setParticipants(List<UserProfileResponse> participants) {
        this.participants = participants;
    }

    public void setSearchTerm(String searchTerm) {
        this.searchTerm = searchTerm;
    }

    public MutableLiveData<Boolean> getLoadingState() {
        return loadingState;
    }

    public List<Post> getMessages() {
        return messages;
    }

    public MutableLiveData<ServiceResponse> getPostsResponse() {
        return postsResponse;
    }

    public String getSearchTerm() {
        return searchTerm;
    }

    public MutableLiveData<Boolean> getFollowState() {
        return followState;
    }

    public List<UserProfileResponse> getParticipants() {
        return participants;
    }

    public MutableLiveData<ServiceResponse> getUsersResponse() {
        return usersResponse;
    }
}
