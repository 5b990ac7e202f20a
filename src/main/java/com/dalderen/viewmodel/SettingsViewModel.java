/*
 * Backs a status check for the settings screen. fetchStatus runs ProfileRepository.checkStatus on
 * a background thread, and the result is posted to statusResponse, which the screen observes
 * through getStatusResponse.
 */
package com.dalderen.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.dalderen.helpers.ThreadHelper;
import com.dalderen.chat.ProfileRepository;
import com.dalderen.response.ServiceResponse;

public class SettingsViewModel extends AndroidViewModel {
    private ProfileRepository userService;
    private MutableLiveData<ServiceResponse> statusResponse = new MutableLiveData<>();

    public SettingsViewModel(Application application) {
        super(application);
        this.userService = new ProfileRepository(application);
    }

    public MutableLiveData<ServiceResponse> getStatusResponse() {
        return statusResponse;
    }

    public void fetchStatus() {
        // Returns at once; observers learn the outcome only through statusResponse.
        ThreadHelper.runInBackground(unused -> userService.checkStatus(statusResponse));
    }
}
