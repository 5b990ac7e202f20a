package com.dalderen.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.preference.PreferenceManager;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.dalderen.api.AuthApi;
import com.dalderen.chat.model.User;
import com.dalderen.events.ApiEvent;
import com.dalderen.helpers.ApiServiceProvider;
import com.dalderen.helpers.CryptoUtils;
import com.dalderen.helpers.ResponseParser;
import com.dalderen.helpers.SessionHelper;
import com.dalderen.response.ServiceResponse;
import com.dalderen.response.server.UserProfileResponse;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Response;

import java.util.HashMap;
import java.util.Map;

/**
 * The device and account side of the server: anonymous sign-in, device registration, OAuth tokens,
 * account verification and the user's own profile. Every method but loginAnonymously blocks on its
 * HTTP call, so callers run it off the main thread; each reports once through result.
 */
public class ProfileRepository {
    private final SharedPreferences preferences;
    /**
     * Not final: saveDeviceCredential replaces it with a rebuilt client after registration.
     */
    private AuthApi authApi;

    public ProfileRepository(Context context) {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.authApi = ApiServiceProvider.createService(AuthApi.class, context);
    }

    /**
     * First step of device registration: an anonymous Firebase user, whose uid the device is
     * registered under.
     */
    public void loginAnonymously(Context context, MutableLiveData<ServiceResponse> result) {
        ApiEvent event = ApiEvent.FIREBASE_ANON_LOGIN;
        // The result carries no uid; it stays on FirebaseAuth's current user. postValue is used so
        // observers get it on the main thread.
        FirebaseAuth.getInstance().signInAnonymously().addOnCompleteListener(task -> {
            // The result and its user are both checked, since either may be null.
            if (task.isSuccessful() && task.getResult() != null && task.getResult().getUser() != null) {
                result.postValue(ServiceResponse.successServiceResponse(event, "Operation successful"));
            } else {
                Log.e("com.dalderen", "Anonymous authentication failed", task.getException());
                result.postValue(ServiceResponse.failureServiceResponse(event, "Device registration failed. Please try again"));
            }
        });
    }

    /**
     * Asks the server for a one-time code for the uid; the data passed on carries it as "totp".
     */
    public void initDeviceCredential(String uid, MutableLiveData<ServiceResponse> result) {
        ApiEvent event = ApiEvent.DEVICE_CRED_INIT;
        Map<String, Object> body = new HashMap<>();
        body.put("uid", uid);
        try {
            Response<Map<String, Object>> response = authApi.initDevice(body).execute();
            Map<String, Object> data = readData(response, "Error while initialising device credential: ");
            if (data == null) {
                result.postValue(ServiceResponse.failureServiceResponse(event, errorMessage(response)));
                return;
            }
            result.postValue(ServiceResponse.successServiceResponse(event, data));
        } catch (Exception e) {
            Log.e("com.dalderen", "Error while initialising device credential: " + e.getMessage(), e);
            result.postValue(ServiceResponse.failureServiceResponse(event, "Please check your internet. We're unable to connect to the server"));
        }
    }

    /**
     * Trades the uid and its code for the device id and the signing secret. The secret is kept
     * encrypted under SIGNATURE_SECRET, and requests are signed from then on.
     */
    public void saveDeviceCredential(Context context, String uid, String totp, MutableLiveData<ServiceResponse> result) {
        ApiEvent event = ApiEvent.DEVICE_CRED;
        Map<String, Object> body = new HashMap<>();
        body.put("uid", uid);
        body.put("totp", totp);
        try {
            Response<Map<String, Object>> response = authApi.authenticateDevice(body).execute();
            Map<String, Object> data = readData(response, "Error while authenticating device: ");
            if (data == null) {
                result.postValue(ServiceResponse.failureServiceResponse(event, errorMessage(response)));
                return;
            }
            // A missing "deviceId" or "secret" throws NullPointerException on toString. That
            // reaches the catch and is reported as a connection problem, and nothing is stored.
            // commit writes synchronously, ahead of the rebuild below.
            preferences.edit()
                    .putString("DEVICE_ID", data.get("deviceId").toString())
                    .putString("SIGNATURE_SECRET", CryptoUtils.encrypt(data.get("secret").toString()))
                    .commit();
            // The client is rebuilt so that it carries the signing interceptor.
            authApi = ApiServiceProvider.createFreshService(AuthApi.class, context.getApplicationContext());
            result.postValue(ServiceResponse.successServiceResponse(event, "Operation successful"));
        } catch (Exception e) {
            Log.e("com.dalderen", "Error while authenticating device: " + e.getMessage(), e);
            result.postValue(ServiceResponse.failureServiceResponse(event, "Please check your internet. We're unable to connect to the server"));
        }
    }

    /**
     * Last step of device registration: the first OAuth tokens, by the device's own credentials.
     */
    public void fetchOauthToken(MutableLiveData<ServiceResponse> result) {
        ApiEvent event = ApiEvent.OAUTH_TOKEN;
        Map<String, Object> body = new HashMap<>();
        body.put("grant_type", "device");
        try {
            // getBasicAuthorization can throw while decrypting the secret; that lands in the catch
            // below.
            Response<Map<String, Object>> response = authApi.login(getBasicAuthorization(), body).execute();
            Map<String, Object> data = readData(response, "Error while fetching oauth token: ");
            if (data == null) {
                result.postValue(ServiceResponse.failureServiceResponse(event, errorMessage(response)));
                return;
            }
            saveTokens(data);
            result.postValue(ServiceResponse.successServiceResponse(event, "Operation successful"));
        } catch (Exception e) {
            Log.e("com.dalderen", "Error while fetching oauth token: " + e.getMessage(), e);
            result.postValue(ServiceResponse.failureServiceResponse(event, "Please check your internet. We're unable to connect to the server"));
        }
    }

    /**
     * Renews the access token with the refresh token.
     */
    public void checkStatus(MutableLiveData<ServiceResponse> result) {
        ApiEvent event = ApiEvent.REFRESH_TOKEN;
        Map<String, Object> body = new HashMap<>();
        body.put("grant_type", "refresh_token");
        // Without a stored refresh token an empty one is sent, and the server's rejection becomes
        // a failure result.
        body.put("refresh_token", preferences.getString("OAUTH_REFRESH_TOKEN", ""));
        try {
            Response<Map<String, Object>> response = authApi.submitLogin(getBasicAuthorization(), body).execute();
            Map<String, Object> data = readData(response, "Error while refreshing oauth token: ");
            if (data == null) {
                result.postValue(ServiceResponse.failureServiceResponse(event, errorMessage(response)));
                return;
            }
            saveTokens(data);
            result.postValue(ServiceResponse.successServiceResponse(event, "Operation successful"));
        } catch (Exception e) {
            Log.e("com.dalderen", "Error while refreshing oauth token: " + e.getMessage(), e);
            result.postValue(ServiceResponse.failureServiceResponse(event, "Please check your internet. We're unable to connect to the server"));
        }
    }

    /**
     * Run when the stored token has reached its expiry time: the session is renewed.
     */
    public void syncUserProfile(MutableLiveData<ServiceResponse> result) {
        // Posts the REFRESH_TOKEN event with no profile, since only the token is renewed.
        checkStatus(result);
    }

    /**
     * Verifies the signed-in user's account again, which brings back their profile.
     */
    public void refreshProfile(MutableLiveData<ServiceResponse> result) {
        verifyAccount(null, result);
    }

    public void updateUser(User user, MutableLiveData<ServiceResponse> result) {
        verifyAccount(user, result);
    }

    /**
     * Links the device's user to the signed-in Firebase account (its id token goes in the
     * BasicAuth header) and answers that account's profile. The profile's id becomes
     * LOGGED_IN_USER_ID, as the device may now belong to another user.
     */
    public void verifyAccount(User user, MutableLiveData<ServiceResponse> result) {
        ApiEvent event = ApiEvent.VERIFY_ACCOUNT;
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        // Checked before any network call; the anonymous user made at registration is rejected
        // here.
        if (firebaseUser == null || firebaseUser.isAnonymous()) {
            Log.e("com.dalderen", "Account verification needs a signed in, non anonymous firebase user");
            result.postValue(ServiceResponse.failureServiceResponse(event, "Please login first"));
            return;
        }
        try {
            // Tasks.await blocks and throws on the main thread. With false, a cached token is used
            // unless it has expired.
            String idToken = Tasks.await(firebaseUser.getIdToken(false)).getToken();
            Response<Map<String, Object>> response = authApi.verifyProfile(SessionHelper.getAuthorizationHeader(preferences), idToken, new HashMap<>()).execute();
            Map<String, Object> data = readData(response, "Error while verifying account: ");
            // data is null when readData failed, and a null profile then takes the failure path.
            UserProfileResponse profile = ResponseParser.parseUserProfile(data);
            if (profile == null) {
                result.postValue(ServiceResponse.failureServiceResponse(event, errorMessage(response)));
                return;
            }
            // ACCOUNT_VERIFIED_UPSTREAM is only ever set to true here.
            preferences.edit()
                    .putString("LOGGED_IN_USER_ID", profile.getUserId())
                    .putBoolean("ACCOUNT_VERIFIED_UPSTREAM", true)
                    .commit();
            result.postValue(ServiceResponse.successServiceResponse(event, "Operation successful", profile));
        } catch (Exception e) {
            Log.e("com.dalderen", "Error while verifying account: " + e.getMessage(), e);
            result.postValue(ServiceResponse.failureServiceResponse(event, "Please check your internet. We're unable to connect to the server"));
        }
    }

    /**
     * Sends the user's name, username, bio, location and picture to the server; blank fields are
     * left out so they keep their server values. Answers the user with the server's profile.
     */
    public void updateProfile(User user, MutableLiveData<ServiceResponse> result) {
        ApiEvent event = ApiEvent.UPDATE_PROFILE;
        Map<String, Object> body = new HashMap<>();
        // The name is trimmed first. "Ada King Lovelace" gives firstName "Ada" and lastName "King
        // Lovelace". "Ada" gives lastName "". "Ada  King" gives "King" after the trim.
        String name = StringUtils.trimToEmpty(user.getName());
        if (!name.isEmpty()) {
            body.put("firstName", StringUtils.substringBefore(name, " "));
            body.put("lastName", StringUtils.substringAfter(name, " ").trim());
        }
        putIfNotBlank(body, "username", user.getUsername());
        putIfNotBlank(body, "bio", user.getBio());
        putIfNotBlank(body, "locationAddress", user.getLocation());
        putIfNotBlank(body, "profilePicture", user.getPhotoUrl());
        try {
            Response<Map<String, Object>> response = authApi.postUsers(SessionHelper.getAuthorizationHeader(preferences), body).execute();
            UserProfileResponse profile = ResponseParser.parseUserProfile(readData(response, "Error while updating user profile: "));
            if (profile == null) {
                result.postValue(ServiceResponse.failureServiceResponse(event, errorMessage(response)));
                return;
            }
            // The caller's user is updated in place and posted back, unlike verifyAccount, which
            // posts the parsed profile.
            SessionHelper.updateUserProfile(user, profile);
            result.postValue(ServiceResponse.successServiceResponse(event, "Operation successful", user));
        } catch (Exception e) {
            Log.e("com.dalderen", "Error while updating user profile: " + e.getMessage(), e);
            result.postValue(ServiceResponse.failureServiceResponse(event, "Please check your internet. We're unable to connect to the server"));
        }
    }

    private static void putIfNotBlank(Map<String, Object> body, String key, String value) {
        // Null, empty and whitespace-only values are all skipped.
        if (!StringUtils.isBlank(value)) {
            body.put(key, value);
        }
    }

    /**
     * "Basic base64(deviceId:secret)" from the stored device credential.
     */
    private String getBasicAuthorization() throws Exception {
        // Example: deviceId "d1" and secret "s" give "Basic ZDE6cw==". NO_WRAP keeps Base64 from
        // adding a line break, which would corrupt the header.
        String deviceId = preferences.getString("DEVICE_ID", "");
        String secret = CryptoUtils.decrypt(preferences.getString("SIGNATURE_SECRET", ""));
        return "Basic " + Base64.encodeToString((deviceId + ":" + secret).getBytes(), Base64.NO_WRAP);
    }

    private void saveTokens(Map<String, Object> data) {
        SessionHelper.saveOAuthTokens(preferences, data);
        // userId is optional in the token answer; when it is absent, the stored LOGGED_IN_USER_ID
        // is kept.
        if (data.get("userId") != null) {
            preferences.edit().putString("LOGGED_IN_USER_ID", data.get("userId").toString()).commit();
        }
    }

    /**
     * The "data" object of a successful answer, or null (logged) when there is none.
     */
    private Map<String, Object> readData(Response<Map<String, Object>> response, String logPrefix) {
        // The instanceof test also rejects a null or non-object "data". Only the status code is
        // logged.
        if (!response.isSuccessful() || response.body() == null || !(response.body().get("data") instanceof Map)) {
            Log.e("com.dalderen", logPrefix + response.code());
            return null;
        }
        return (Map<String, Object>) response.body().get("data");
    }

    private static String errorMessage(Response<Map<String, Object>> response) {
        // A 2xx arrives here only when the data was unusable. Retrofit gives no error body for a
        // success, so none is read.
        if (response.isSuccessful()) {
            return "Server error";
        }
        String message = ApiServiceProvider.getErrorMessage(response.errorBody());
        // Falls back when the error body yields no message.
        return message != null ? message : "Server error";
    }
}
