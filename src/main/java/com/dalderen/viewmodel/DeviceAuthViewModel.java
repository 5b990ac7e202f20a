/*
 * Runs the device sign-in chain: an anonymous Firebase login, then creating a device credential,
 * saving it, and finally fetching an OAuth token. Each step reports on authResponse. The next step
 * starts only when that response is passed back into handleAuthEvent, which picks the step from
 * the event type. A device already flagged DEVICE_AUTHENTICATED in preferences skips the chain and
 * gets an OAUTH_TOKEN success at once.
 */
package com.dalderen.viewmodel;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.preference.PreferenceManager;

import com.google.firebase.auth.FirebaseAuth;
import com.dalderen.chat.ProfileRepository;
import com.dalderen.events.ApiEvent;
import com.dalderen.helpers.ThreadHelper;
import com.dalderen.response.ServiceResponse;

public class DeviceAuthViewModel extends AndroidViewModel {
    private MutableLiveData<ServiceResponse> authResponse = new MutableLiveData<>();
    private Application application;
    private ProfileRepository profileRepo;

    public DeviceAuthViewModel(Application application) {
        super(application);
        this.application = application;
        profileRepo = new ProfileRepository(application);
    }

    public void authenticateDevice(Context applicationContext) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext);
        if (prefs.getBoolean("DEVICE_AUTHENTICATED", false)) {
            // This uses setValue, not postValue, so this branch must run on the main thread;
            // active observers receive the success during this call.
            authResponse.setValue(ServiceResponse.successServiceResponse(ApiEvent.OAUTH_TOKEN, "Operation successful"));
        } else {
            ThreadHelper.runInBackground(
                    v -> profileRepo.loginAnonymously(applicationContext, authResponse)
            );
        }
    }

    public void handleAuthEvent(Context applicationContext, ServiceResponse serviceResponse) {
        // Every step needs the Firebase uid, so a missing user ends the chain with a NO_ACTION
        // failure instead of running any step.
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            Log.e("com.dalderen", "Firebase User is null after successful anonymous authentication");
            authResponse.setValue(ServiceResponse.failureServiceResponse(ApiEvent.NO_ACTION, "Authentication failure"));
            return;
        }
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();

        // Events other than the three cases fall through the switch and start nothing, which ends
        // the chain.
        switch (serviceResponse.getEvent()) {
            case FIREBASE_ANON_LOGIN:
                ThreadHelper.runInBackground(
                        v -> profileRepo.initDeviceCredential(uid, authResponse)
                );
                break;
            case DEVICE_CRED_INIT:
                // The credential is read from the response data under "totp"; when it is absent,
                // an empty string is saved instead.
                String deviceCred = serviceResponse.getData().get("totp") != null ? serviceResponse.getData().get("totp").toString() : "";
                ThreadHelper.runInBackground(
                        v -> profileRepo.saveDeviceCredential(applicationContext,
                                uid,
                                deviceCred,
                                authResponse)
                );
                break;
            case DEVICE_CRED:
                ThreadHelper.runInBackground(
                        v -> profileRepo.fetchOauthToken(authResponse)
                );
                break;
        }
    }

    public MutableLiveData<ServiceResponse> getAuthResponse() {
        return authResponse;
    }
}
