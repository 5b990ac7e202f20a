/*
 * Backs the home screen. It loads the post feed and a tag-filtered feed, user notifications, chat
 * contacts, the signed-in user's profile and recent searches, and it runs start-up syncs for the
 * push token, referral code, app version and profile. Each load hands its work to background
 * threads or a Firebase task and reports on its own LiveData with postValue, which is valid from
 * any thread. The state kept between calls covers several things. There are cached posts, messages
 * and contacts set by the screen, and one last-sync timestamp shared by notifications and profile.
 * There is also a comma separated list of read message IDs, sent with the next notification load
 * or by markMessagesRead.
 */
package com.dalderen.viewmodel;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.iid.FirebaseInstanceId;
import com.dalderen.chat.AppVersionService;
import com.dalderen.chat.ChatSyncService;
import com.dalderen.chat.ProfileRepository;
import com.dalderen.chat.PostSyncService;
import com.dalderen.chat.PushTokenSyncService;
import com.dalderen.chat.ReferralService;
import com.dalderen.chat.UserMessageService;
import com.dalderen.chat.UserNetworkService;
import com.dalderen.chat.model.ChatContact;
import com.dalderen.chat.model.Notification;
import com.dalderen.chat.model.Post;
import com.dalderen.chat.model.SearchHistory;
import com.dalderen.chat.model.User;
import com.dalderen.events.ApiEvent;
import com.dalderen.events.ArchivableMessageStatus;
import com.dalderen.events.ScrollPosition;
import com.dalderen.helpers.AnalyticsEvents;
import com.dalderen.helpers.CallbackRunner;
import com.dalderen.helpers.CommonUtils;
import com.dalderen.helpers.ThreadHelper;
import com.dalderen.repository.ChatContactRepository;
import com.dalderen.repository.NotificationRepository;
import com.dalderen.repository.PostRepository;
import com.dalderen.repository.SearchHistoryRepository;
import com.dalderen.repository.UserRepository;
import com.dalderen.response.PostLoadResponse;
import com.dalderen.response.ServiceResponse;
import com.dalderen.response.server.UserProfileResponse;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeViewModel extends AndroidViewModel {
    private List<ChatContact> contacts = new ArrayList<ChatContact>();
    private List<Notification> messages = new ArrayList<>();
    private PostRepository postDao;
    private SearchHistoryRepository contactDao;
    private UserRepository userDao;
    private NotificationRepository messageDao;
    private ChatContactRepository conversationDao;
    /**
     * Shared by loadNotifications and loadUserProfile, so a sync by either one restarts the
     * five-minute window for the other.
     */
    private long lastSyncTime = 0L;
    private long initialPage = 1L, offset = 0;
    private List<Post> posts = new ArrayList<>();
    private MutableLiveData<ServiceResponse> notificationsResponse = new MutableLiveData<>();
    private MutableLiveData<ServiceResponse> conversationsResponse = new MutableLiveData<>();
    private MutableLiveData<ServiceResponse> chatContactsResponse = new MutableLiveData<>();
    private MutableLiveData<ServiceResponse> newPostsResponse = new MutableLiveData<>();
    private MutableLiveData<ServiceResponse> userUpdateResponse = new MutableLiveData<>();
    private MutableLiveData<ServiceResponse> profileResponse = new MutableLiveData<>();
    private MutableLiveData<ServiceResponse> feedResponse = new MutableLiveData<>();
    private MutableLiveData<ServiceResponse> filteredPostsResponse = new MutableLiveData<>();
    private MutableLiveData<ServiceResponse> dbMessagesResponse = new MutableLiveData<>();
    private MutableLiveData<Integer> unreadCountResponse = new MutableLiveData<>();
    private MutableLiveData<List<SearchHistory>> recentContactsResponse = new MutableLiveData<>();
    private final SharedPreferences prefs;
    private String filterTag;
    private ProfileRepository profileRepo;
    private UserNetworkService connectionRepo;
    private UserMessageService messageRepo;
    /**
     * None of this class's own loads changes either flag; the screen sets them through setLoading
     * and setLoggedIn.
     */
    private boolean isLoading = false, isLoggedIn = false;
    // Comma separated IDs of messages read locally and not yet marked as read on the server
    private String readMessageIds = "";
    private ChatSyncService chatRepo;
    private FirebaseAnalytics analytics;
    /**
     * Starts from UserProfileResponse.getInstance() and is replaced only through setProfile.
     */
    private UserProfileResponse profile = UserProfileResponse.getInstance();
    private ReferralService referrerRepo;
    private PushTokenSyncService pushTokenRepo;
    private AppVersionService appVersionRepo;
    private PostSyncService postRepo;
    private MutableLiveData<ServiceResponse> verifyAccountResponse = new MutableLiveData<>();
    /**
     * Set by setContext; initialize passes whatever was stored here, which is null if setContext
     * was never called.
     */
    private Context context;

    public HomeViewModel(Application application) {
        super(application);
        postDao = new PostRepository(application);
        contactDao = new SearchHistoryRepository(application);
        userDao = new UserRepository(application);
        messageDao = new NotificationRepository(application);
        conversationDao = new ChatContactRepository(application);
        // Seeded with an empty list so observers get a non-null list at once. RecentContactsTask
        // posts only non-empty results, so with no search history the empty list remains.
        recentContactsResponse.setValue(new ArrayList<>());
        profileRepo = new ProfileRepository(application);
        pushTokenRepo = new PushTokenSyncService(application);
        appVersionRepo = new AppVersionService(application);
        postRepo = new PostSyncService(application);
        connectionRepo = new UserNetworkService(application);
        messageRepo = new UserMessageService(application);
        chatRepo = new ChatSyncService(application);
        analytics = CommonUtils.getAnalytics(application);
        prefs = PreferenceManager.getDefaultSharedPreferences(application);
        referrerRepo = new ReferralService(application);
        // Recent searches start loading as soon as the ViewModel is built, without any call from
        // the screen.
        ThreadHelper.runInBackground(
                v -> loadRecentContacts()
        );
    }

    public UserProfileResponse getProfile() {
        return profile;
    }

    public boolean isLoggedIn() {
        return isLoggedIn;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public void publishChatContacts() {
        ThreadHelper.runInBackground(v -> {
            // Reads local contacts only; syncChats is the separate call that fetches from the
            // server and reports on conversationsResponse.
            List<ChatContact> contacts = conversationDao.getChatContacts();
            chatContactsResponse.postValue(ServiceResponse.successServiceResponse(ApiEvent.GET_CHAT_CONTACT_LIST_FROM_DB, "", contacts));
        });
    }

    public void syncChats() {
        // conversationDao is passed along with prefs, so the service works with the same local
        // store that publishChatContacts reads.
        ThreadHelper.runInBackground(v -> chatRepo.fetchChatContactList(prefs,
                conversationDao, conversationsResponse));
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Start-up work that needs the screen's context: the first notification load, whose unread
     * count feeds the notification badge.
     */
    public void initialize() {
        loadNotifications(context, false);
    }

    /**
     * Sends the locally linked account to the server for verification; the result arrives on
     * verifyAccountResponse as VERIFY_ACCOUNT.
     */
    public void verifyAccount(User user) {
        ThreadHelper.runInBackground(
                v -> profileRepo.updateUser(user, verifyAccountResponse)
        );
    }

    public MutableLiveData<ServiceResponse> getVerifyAccountResponse() {
        return verifyAccountResponse;
    }

    public void syncUserProfile() {
        // The result goes to a fresh LiveData that nothing here observes, so no screen receives
        // the outcome.
        ThreadHelper.runInBackground(v -> profileRepo.syncUserProfile(new MutableLiveData<>()));
    }

    public void seedDefaultChat() {
        // The preference is checked when the delayed job runs, one minute (60000 ms) after the
        // call, not at call time; once USER_HAS_CHAT_MESSAGES is true the job does nothing.
        ThreadHelper.runInBackgroundDelayed(v -> {
            if (!prefs.getBoolean("USER_HAS_CHAT_MESSAGES", false)) {
                connectionRepo.markHasChatMessages(prefs);
                AnalyticsEvents.logFirstOnboardingMessage(analytics);
            } else {
                return;
            }
        }, 60000);
    }

    public void syncReferrerInvitation() {
        // Runs only while REFERRER_INVITATION_SYNCED is false and a non-blank invite code is
        // stored; this method does not set the synced flag itself.
        if (!prefs.getBoolean("REFERRER_INVITATION_SYNCED", false)) {
            String inviteCode = prefs.getString("REFERRER_INVITATION_CODE", "");
            if (StringUtils.isBlank(inviteCode)) {
                return;
            } else {
                ThreadHelper.runInBackground(
                        v -> referrerRepo.saveUserReferral(prefs, inviteCode, null)
                );
            }
        }
    }

    /** Keeps the server's advice for this app version, read by SplashActivity at the next start. */
    public void syncAppVersion() {
        ThreadHelper.runInBackground(v -> appVersionRepo.syncAppVersion(prefs, null));
    }

    public void markMessagesRead() {
        if (StringUtils.isBlank(readMessageIds)) {
            return;
        }
        // Drops the leading comma left by addReadMessageId before the IDs are sent; for example,
        // ",7,9" becomes "7,9".
        readMessageIds = StringUtils.removeStart(readMessageIds, ",");
        ThreadHelper.runInBackground(v -> {
            messageRepo.updateUserMessageStatus(prefs, ArchivableMessageStatus.READ.name(),
                    readMessageIds, null);
            // The list is emptied through CallbackRunner only after the status request call has
            // returned.
            CallbackRunner.executeCallback(
                    () -> readMessageIds = ""
            );
        });
    }

    public void syncPushToken(Context context) {
        // Reads preferences from the given context rather than the field. It skips only when
        // PUSH_TOKEN_SYNC is true and PUSH_TOKEN_SYNC_ERROR is explicitly false; a missing error
        // flag defaults to true and forces a sync.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.getBoolean("PUSH_TOKEN_SYNC", false)
            && !prefs.getBoolean("PUSH_TOKEN_SYNC_ERROR", true)) {
            return;
        }

        FirebaseInstanceId firebaseInstanceId = FirebaseInstanceId.getInstance();
        firebaseInstanceId.getInstanceId().addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                Log.e("com.dalderen", "Error while getting InstanceId for token", task.getException());
                return;
            }
            // A failed task or an empty token stops here and leaves both flags untouched, so the
            // next call tries again.
            String token = task.getResult() != null ? task.getResult().getToken() : "";
            if (token.isEmpty()) {
                Log.e("com.dalderen", "Token retrieved from firebase is EMPTY");
                return;
            }
            // PUSH_TOKEN_SYNC is cleared synchronously with commit before the token is sent; this
            // method never sets it back to true.
            prefs.edit().putBoolean("PUSH_TOKEN_SYNC", false)
                    .commit();
            ThreadHelper.runInBackground(
                    v -> pushTokenRepo.syncPushToken(prefs, token, null)
            );
        });

    }


    public void loadNotifications(Context context, boolean forceSync) {
        // The unread count is reset to zero at the start of every call, before any new messages
        // arrive.
        getUnreadCountResponse().postValue(0);
        long now = System.currentTimeMillis();
        // Cached messages are reused for five minutes
        if (forceSync || messages.isEmpty() || lastSyncTime + 300000L <= now) {
            FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
            if (firebaseUser != null && !firebaseUser.isAnonymous()) {
                // Pending read IDs travel with the fetch, but the list itself is not emptied here.
                readMessageIds = StringUtils.removeStart(readMessageIds, ",");
                ThreadHelper.runInBackground(
                        v -> messageRepo.getUserMessages(prefs, readMessageIds, messageDao, notificationsResponse)
                );
            } else {
                notificationsResponse.postValue(
                        ServiceResponse.failureServiceResponse(ApiEvent.GET_USER_MESSAGE,
                                "Please login first to see notifications"));
                // Returning early leaves lastSyncTime unchanged, so a failed signed-out attempt
                // does not start the five-minute window.
                return;
            }
            lastSyncTime = now;
        } else {
            // On a cache hit the success carries no data; the cached list stays available through
            // getMessages.
            notificationsResponse.postValue(ServiceResponse.successServiceResponse(ApiEvent.GET_USER_MESSAGE, ""));
        }
    }

    public void setPostLiked(Post post, boolean liked) {
        ThreadHelper.runInBackground(v -> {
            if (liked) {
                // The null result holder means like and unlike outcomes are not reported to any
                // observer.
                postRepo.savePostReaction(prefs, post, null);
            } else {
                postRepo.deletePostReaction(prefs, post, null);
            }

        });
    }

    public void saveUser(User newUser) {
        if (newUser != null) {
            userDao.saveUser(newUser);
        }
    }

    public void setProfile(UserProfileResponse profile) {
        this.profile = profile;
    }

    /**
     * Keeps the signed-in user's counts in preferences, where the profile tab reads them before
     * the next profile response arrives.
     */
    public void saveProfileCounts(UserProfileResponse profile) {
        // The counts are stored as the strings the profile response returns.
        prefs.edit()
                .putString("LOGGED_IN_USER_FOLLOWING_COUNT", profile.getFollowingCount())
                .putString("LOGGED_IN_USER_FOLLOWERS_COUNT", profile.getFollowersCount())
                .putString("LOGGED_IN_USER_POST_COUNT", profile.getPostCount())
                .apply();
    }

    /**
     * Stores in memory a comma separated list of read message IDs.
     */
    public void addReadMessageId(String id, boolean reset) {
        if (reset) {
            this.readMessageIds = "";
        }
        // Wrapping both sides in commas matches whole IDs only. With readMessageIds ",12", id "1"
        // is not found in ",,12,", so the list becomes ",12,1", while a repeated "12" is skipped.
        // Blank IDs are ignored.
        if (!StringUtils.isBlank(id) && !("," + readMessageIds + ",").contains("," + id + ",")) {
            this.readMessageIds += "," + id;
        }
    }


    public void setPosts(List<Post> posts) {
        this.posts = posts;
    }

    public void setLoggedIn(boolean loggedIn) {
        isLoggedIn = loggedIn;
    }

    public void loadUserProfile(Context context, boolean forceRefresh) {
        long now = System.currentTimeMillis();
        // An empty post list in the cached profile forces a refresh even inside the five-minute
        // window; a null profile does not.
        boolean profileDataIncomplete = profile != null && profile.getPostList().isEmpty();
        if (forceRefresh || profileDataIncomplete || lastSyncTime + 300000L <= now) {
            FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
            if (firebaseUser == null || firebaseUser.isAnonymous()) {
                profileResponse.postValue(ServiceResponse.failureServiceResponse(ApiEvent.GET_USER_PROFILE,
                        "Please login first"));
                return;
            } else {
                // The profile is requested by the stored LOGGED_IN_USER_ID, falling back to "NIL"
                // when none is stored.
                String email = prefs.getString("LOGGED_IN_USER_ID", "NIL");
                ThreadHelper.runInBackground(
                        v -> connectionRepo.getUserProfile(prefs, email, profileResponse)
                );
            }
            // The timestamp moves when the request is queued, not when it succeeds, so a failed
            // fetch still waits out the window unless forced.
            lastSyncTime = now;
        }
    }

    public void updateUser(User settings) {
        // Reports on userUpdateResponse; verifyAccount makes the same profileRepo.updateUser call
        // but reports on verifyAccountResponse.
        ThreadHelper.runInBackground(
                v -> profileRepo.updateUser(settings, userUpdateResponse)
        );
    }


    public void markMessageRead(String messageId) {
        addReadMessageId(messageId, false);
    }

    public void setContacts(List<ChatContact> contacts) {
        this.contacts = contacts;
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    /**
     * The userId argument is used as the email key of the local lookup.
     */
    public User getUserById(String userId) {
        return userDao.findByEmail(userId);
    }

    public void setMessages(List<Notification> messages) {
        this.messages = messages;
    }

    public void refreshProfileDelayed() {
        // Waits two seconds (2000 ms) before refreshing; the result goes to an unobserved LiveData
        // and is discarded.
        ThreadHelper.runInBackgroundDelayed(v -> {
                    profileRepo.refreshProfile(new MutableLiveData<>());
                },
                2000L);
    }

    public void prependPosts(List<Post> posts) {
        // Inserts the new posts, in their given order, at the front of the current list, changing
        // that list in place rather than replacing it.
        this.posts.addAll(0, posts);
    }

    public void setFilterTag(String filterTag) {
        this.filterTag = filterTag;
    }

    public MutableLiveData<ServiceResponse> getUserUpdateResponse() {
        return userUpdateResponse;
    }

    public MutableLiveData<ServiceResponse> getFilteredPostsResponse() {
        return filteredPostsResponse;
    }

    public MutableLiveData<ServiceResponse> getChatContactsResponse() {
        return chatContactsResponse;
    }

    public MutableLiveData<ServiceResponse> getDbMessagesResponse() {
        return dbMessagesResponse;
    }

    public MutableLiveData<ServiceResponse> getNewPostsResponse() {
        return newPostsResponse;
    }

    public FirebaseAnalytics getAnalytics() {
        return analytics;
    }

    public List<Post> getPosts() {
        return posts;
    }

    public List<ChatContact> getContacts() {
        return contacts;
    }

    public MutableLiveData<ServiceResponse> getConversationsResponse() {
        return conversationsResponse;
    }

    public void loadFeed() {
        // This is the unfiltered load: it passes a null tag and reports on feedResponse.
        // loadFilteredPosts makes the same call with filterTag and reports on
        // filteredPostsResponse.
        ThreadHelper.runInBackground(v ->
                postRepo.getNewPosts(prefs, postDao, feedResponse, null)
        );

    }

    public void loadFilteredPosts() {
        // The lambda reads filterTag when the background job runs, so setFilterTag has to be
        // called before this.
        ThreadHelper.runInBackground(v ->
                postRepo.getNewPosts(prefs, postDao, filteredPostsResponse, filterTag)
        );

    }

    public void loadNewPosts() {
        ThreadHelper.runInBackground(v -> {
            // Reads the first 50 stored posts (offset 0, count 50) and wraps them with
            // ScrollPosition.TOP in a PostLoadResponse.
            List<Post> posts = postDao.getPosts(0, 50);
            newPostsResponse.postValue(ServiceResponse.successServiceResponse(ApiEvent.GET_NEW_POSTS_DB, "Operation Successful",
                    new PostLoadResponse(posts, ScrollPosition.TOP)));
        });
    }

    public String getCurrentUserId() {
        // Returns "NIL" when no id is stored, the same default loadUserProfile uses.
        return prefs.getString("LOGGED_IN_USER_ID", "NIL");
    }

    public MutableLiveData<Integer> getUnreadCountResponse() {
        return unreadCountResponse;
    }

    public List<Notification> getMessages() {
        return messages;
    }

    public SharedPreferences getPrefs() {
        return prefs;
    }

    public MutableLiveData<List<SearchHistory>> getRecentContactsResponse() {
        return recentContactsResponse;
    }

    public MutableLiveData<ServiceResponse> getFeedResponse() {
        return feedResponse;
    }

    public long getConversationCount() {
        // Runs on the caller's thread, unlike the load methods, which hand their reads to
        // background work.
        return this.conversationDao.countUnread();
    }

    public MutableLiveData<ServiceResponse> getNotificationsResponse() {
        return notificationsResponse;
    }

    public void loadDbMessages() {
        ThreadHelper.runInBackground(v -> {
            // Reads only the locally stored notifications and reports them as GET_DB_USER_MESSAGES
            // on dbMessagesResponse.
            List<Notification> messages = messageDao.getRecentNotifications();
            dbMessagesResponse.postValue(ServiceResponse.successServiceResponse(ApiEvent.GET_DB_USER_MESSAGES, "Operation successful",
                        messages));
        });
    }

    public void loadRecentContacts() {
        new RecentContactsTask().execute();
    }

    public MutableLiveData<ServiceResponse> getProfileResponse() {
        return profileResponse;
    }

    /**
     * Fetches at most 10 recent searches. onPostExecute posts only a non-empty list, so a null or
     * empty result leaves the previous value in place.
     */
    class RecentContactsTask extends AsyncTask<Void, Void, List<SearchHistory>> {

        @Override
        protected List<SearchHistory> doInBackground(Void... voids) {
            return contactDao.getRecentSearches(10);
        }

        @Override
        protected void onPostExecute(List<SearchHistory> searchHistories) {
            super.onPostExecute(searchHistories);
            if (searchHistories != null && searchHistories.size() > 0) {
                recentContactsResponse.postValue(searchHistories);
            }
        }
    }
}
