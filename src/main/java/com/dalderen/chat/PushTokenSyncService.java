/*
 * Registers the device's push token with the server, together with the device id and the signed-in
 * Firebase user's uid, and tracks sync state in SharedPreferences. LOCAL_PUSH_TOKEN and
 * PUSH_TOKEN_SYNC let a repeat call for an already synced token return early.
 * PUSH_TOKEN_SYNC_ERROR is set on every failure after the early check and cleared on success. The
 * request runs synchronously, so the call must be made off the main thread.
 */
package com.dalderen.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.dalderen.api.PushTokenApi;
import com.dalderen.events.ApiEvent;
import com.dalderen.helpers.ApiServiceProvider;
import com.dalderen.helpers.DeviceIds;
import com.dalderen.response.ServiceResponse;

import retrofit2.Response;

import java.util.HashMap;
import java.util.Map;

public class PushTokenSyncService{
    private PushTokenApi apiService;
    private Context context;

    public PushTokenSyncService(Context context){
        apiService = ApiServiceProvider.createService(PushTokenApi.class, context);
        this.context = context;
    }

    public void syncPushToken(SharedPreferences sharedPrefs, String token, MutableLiveData<ServiceResponse> result) {
        ApiEvent event = ApiEvent.PUSH_TOKEN_SYNC;
        // The request is skipped only when the same token was stored and its last sync succeeded.
        // A new token, or a stored token whose sync flag is false, goes on to the request.
        if(token.equals(sharedPrefs.getString("LOCAL_PUSH_TOKEN","")) && sharedPrefs.getBoolean("PUSH_TOKEN_SYNC", false)){
            if(result != null){
                result.postValue(ServiceResponse.successServiceResponse(event, "Token Synced already"));
            }
            return;
        }
        // The token is stored before the request is sent, and PUSH_TOKEN_SYNC is cleared with it,
        // so a failed sync of this token is tried again by a repeat call. PUSH_TOKEN_SYNC_ERROR
        // records the failure separately.
        sharedPrefs.edit().putString("LOCAL_PUSH_TOKEN", token).putBoolean("PUSH_TOKEN_SYNC", false).commit();
        // Without a signed-in Firebase user, no request is sent and the attempt is recorded as a
        // failure.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        String firebaseUID;
        if(user != null){
            firebaseUID = user.getUid();
        }else {
            Log.e("com.dalderen", "Firebase User is null while updating push token");
            sharedPrefs.edit().putBoolean("PUSH_TOKEN_SYNC_ERROR", true).commit();
            if(result != null){
                result.postValue(ServiceResponse.failureServiceResponse(event, "Firebase User is NULL"));
            }
            return;
        }
        Map<String, Object> pushTokenRequest = new HashMap<>();
        // The body pairs the token with this device's id and the user's uid.
        pushTokenRequest.put("deviceId", DeviceIds.getDeviceId(context));
        pushTokenRequest.put("pushToken", token);
        pushTokenRequest.put("firebaseUID", firebaseUID);
        String accessToken = "Bearer " + sharedPrefs.getString("OAUTH_ACCESS_TOKEN", "NILL");
        try {
            Response<Map<String, Object>> response = apiService.registerPushToken( accessToken, pushTokenRequest ).execute();
            Map<String, Object> serverResponse = response.body();
            if(!response.isSuccessful() || serverResponse == null){
                String errorMessage = ApiServiceProvider.getErrorMessage(response.errorBody());
                Log.e("com.dalderen", "Error while updating push token on server: "+errorMessage);
                sharedPrefs.edit().putBoolean("PUSH_TOKEN_SYNC_ERROR", true).commit();
                if(result != null){
                    result.postValue(ServiceResponse.failureServiceResponse(event, errorMessage));
                }
                return;
            }
            // Success clears the error flag and sets PUSH_TOKEN_SYNC, so the next call with this
            // token takes the early return.
            sharedPrefs.edit().putBoolean("PUSH_TOKEN_SYNC_ERROR", false)
                    .putBoolean("PUSH_TOKEN_SYNC", true).commit();
            if(result != null){
                result.postValue(ServiceResponse.successServiceResponse(event, "Operation successful"));

            }
        } catch (Exception e) {
            Log.e("com.dalderen", "Error while updating push token on server: "+e.getMessage(), e);
            if(result != null){
                result.postValue(ServiceResponse.failureServiceResponse(event, "Please check your internet. We're unable to connect to the server"));
            }
            // An exception leaves PUSH_TOKEN_SYNC false from the earlier write, so the next call
            // with the same token sends the request again.
            sharedPrefs.edit().putBoolean("PUSH_TOKEN_SYNC_ERROR", true).commit();
        }
    }
}
