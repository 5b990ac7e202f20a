/*
 * Checks connectivity. It tests the WebSocket server through a heartbeat, checks the HTTP server
 * through ProfileRepository.checkStatus and fetches the feed. Each check runs on a background
 * thread and posts to its own LiveData, so the screen can observe them separately.
 */
package com.dalderen.viewmodel;

import android.app.Application;
import android.content.SharedPreferences;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.preference.PreferenceManager;

import com.dalderen.events.ApiEvent;
import com.dalderen.helpers.ThreadHelper;
import com.dalderen.chat.ChatSyncService;
import com.dalderen.chat.PostService;
import com.dalderen.chat.ProfileRepository;
import com.dalderen.response.ServiceResponse;

public class ServerStatusViewModel extends AndroidViewModel {
    private ProfileRepository userService;
    private PostService feedService;
    private ChatSyncService connectionService;
    private MutableLiveData<ServiceResponse> connectionResponse = new MutableLiveData<>();
    private MutableLiveData<ServiceResponse> feedResponse = new MutableLiveData<>();
    private MutableLiveData<ServiceResponse> serverStatusResponse = new MutableLiveData<>();
    private SharedPreferences preferences;

    public ServerStatusViewModel(Application application) {
        super(application);
        this.userService = new ProfileRepository(application);
        this.feedService = new PostService(application);
        this.preferences = PreferenceManager.getDefaultSharedPreferences(application);
        this.connectionService = new ChatSyncService(application);
    }

    public void loadFeed() {
        // The feed result is posted to feedResponse by PostService.
        ThreadHelper.runInBackground(unused -> feedService.fetchFeed(preferences, feedResponse));
    }

    public MutableLiveData<ServiceResponse> getConnectionResponse() {
        return connectionResponse;
    }

    public MutableLiveData<ServiceResponse> getFeedResponse() {
        return feedResponse;
    }

    public MutableLiveData<ServiceResponse> getServerStatusResponse() {
        return serverStatusResponse;
    }

    public void checkServerStatus() {
        ThreadHelper.runInBackground(unused -> {
            // && short-circuits, so no heartbeat is sent while the socket is down. True needs both
            // a connection and a successful heartbeat: connected with a failed heartbeat gives
            // false.
            if (com.dalderen.Application.isWebSocketConnected()
                    && connectionService.sendHeartbeat(preferences, com.dalderen.Application.getWebSocketClient())) {
                // Both branches post a success response with a boolean payload, so observers must
                // read the payload rather than the success flag to learn the status.
                serverStatusResponse.postValue(ServiceResponse.successServiceResponse(ApiEvent.SERVER_STATUS_WS, "", true));
            } else {
                serverStatusResponse.postValue(ServiceResponse.successServiceResponse(ApiEvent.SERVER_STATUS_WS, "", false));
            }
        });
    }

    public void checkConnection() {
        // Same service call as SettingsViewModel.fetchStatus; the result goes to
        // connectionResponse.
        ThreadHelper.runInBackground(unused -> userService.checkStatus(connectionResponse));
    }
}
