/*
 * Lets a screen follow users and load a list of suggested accounts, with UserNetworkService making
 * the server calls through ThreadHelper's background runner. loadConnections is the only call that
 * reports back, through connectionResponse. addConnection delivers no result and instead records
 * in preferences that the user now has connections. getCurrentUser resolves the signed-in account
 * to its locally stored User by email.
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
import com.dalderen.chat.UserNetworkService;
import com.dalderen.chat.model.User;
import com.dalderen.helpers.AnalyticsEvents;
import com.dalderen.helpers.CommonUtils;
import com.dalderen.helpers.ThreadHelper;
import com.dalderen.repository.UserRepository;
import com.dalderen.response.ServiceResponse;

import org.apache.commons.lang3.StringUtils;

public class ConnectionsViewModel extends AndroidViewModel {
    private UserNetworkService connectionRepo;
    private MutableLiveData<ServiceResponse> connectionResponse = new MutableLiveData<>();
    private UserRepository userDao;
    private FirebaseAnalytics analytics;
    /**
     * Kept in memory only, so the first-follow analytics event is logged once per ViewModel
     * instance, not once per install; a new instance logs it again on its first follow.
     */
    private boolean connectionsSaved = false;
    private final SharedPreferences prefs;

    public ConnectionsViewModel(Application application) {
        super(application);
        prefs = PreferenceManager.getDefaultSharedPreferences(application);
        connectionRepo = new UserNetworkService(application);
        userDao = new UserRepository(application);
        analytics = CommonUtils.getAnalytics(application);
    }

    public void addConnection(String userId, String action) {
        ThreadHelper.runInBackground(v -> {
            // The null result holder means the outcome of the follow request is not delivered to
            // any observer.
            connectionRepo.connectUser(prefs, userId, action, null);
            prefs.edit().putBoolean("USER_HAS_CONNECTIONS", true).apply();
            if (!connectionsSaved) {
                AnalyticsEvents.logFirstFollowUser(analytics);
                connectionsSaved = true;
            }
        });
    }

    public MutableLiveData<ServiceResponse> getConnectionResponse() {
        return connectionResponse;
    }

    public User getCurrentUser() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // Signed-out or anonymous sessions, and accounts without a non-blank email, give null
        // without touching the local store.
        if (user != null && !user.isAnonymous()
                && !StringUtils.isBlank(user.getEmail())) {
            return userDao.findByEmail(user.getEmail());
        }
        return null;
    }

    public void loadConnections() {
        ThreadHelper.runInBackground(v ->
                connectionRepo.getInfluencers(prefs, connectionResponse)
        );
    }
}
