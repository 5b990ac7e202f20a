/*
 * Wraps three referral calls to the backend, each made with Retrofit's blocking execute() and
 * reported by posting a ServiceResponse to an optional MutableLiveData, so callers run these
 * methods off the main thread and read results from the LiveData rather than a return value. Every
 * call reads the bearer token from the SharedPreferences passed in, and getReferralCode also uses
 * those preferences as a cache for the referral code and the generated short link. getReferralCode
 * goes to the server only when no code is cached, then turns the code into a Firebase short
 * dynamic link whose result arrives later in a Task callback. saveUserReferral records a code on
 * the server and sets a synced flag, while getReferredUsersCount returns the server's count as a
 * string.
 */
package com.dalderen.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.DynamicLink.AndroidParameters;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.DynamicLink.GoogleAnalyticsParameters;
import com.google.firebase.dynamiclinks.DynamicLink.SocialMetaTagParameters;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.dalderen.api.ReferralApi;
import com.dalderen.events.ApiEvent;
import com.dalderen.helpers.ApiServiceProvider;
import com.dalderen.helpers.DeepLinkBuilder;
import com.dalderen.response.ServiceResponse;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ReferralService {

    private Context context;
    /**
     * Retrofit client for the referral endpoints, built once in the constructor and shared by all
     * three methods.
     */
    private ReferralApi api;

    public ReferralService(Context context) {
        this.context = context;
        api = ApiServiceProvider.createService(ReferralApi.class, context);
    }

    /**
     * Resolves the referral code, then builds a short link for it; failures from the server, a
     * missing "data" or "code" key, or any exception thrown before the link request starts are
     * posted straight away, but success is posted only from the link callback, after this method
     * has returned, with the short link string as payload.
     */
    @SuppressWarnings("unchecked")
    public void getReferralCode(SharedPreferences sharedPreferences, final MutableLiveData<ServiceResponse> onResultListener) {
        final ApiEvent event = ApiEvent.GET_REFERRAL_CODE;
        // Every request sends "Bearer " followed by the stored token; with no stored token the
        // literal default is sent and the server's reply decides the outcome.
        String accessToken = "Bearer " + sharedPreferences.getString("OAUTH_ACCESS_TOKEN", "NILL");
        // An empty default means a fresh install always fetches; StringUtils.isBlank also treats a
        // whitespace-only cached value as missing.
        String referralCode = sharedPreferences.getString("USER_REFERRAL_CODE", "");
        try {

            // Fetch the referral code from the server only when none is cached
            if (StringUtils.isBlank(referralCode)) {
                Response<Map<String, Object>> response = api.getReferralCode(accessToken).execute();
                // The checks short-circuit left to right, so body() is dereferenced only after it
                // is known to be non-null.
                if (!response.isSuccessful() || response.body() == null || response.body().get("data") == null) {
                    String errorMessage = ApiServiceProvider.getErrorMessage(response.errorBody());
                    Log.e("com.dalderen", "Error while getting referral code from the server: " + errorMessage);
                    if (onResultListener != null)
                        onResultListener.postValue(ServiceResponse.failureServiceResponse(event, errorMessage));
                    return;
                }
                // The payload is expected to be a map; any other shape throws a ClassCastException
                // that the outer catch reports as a connectivity failure.
                Map data = (Map) response.body().get("data");
                if (data.get("code") == null) {
                    Log.e("com.dalderen", "Data return from get referral code did not contain code as a data key");
                    if (onResultListener != null)
                        onResultListener.postValue(ServiceResponse.failureServiceResponse(event, "Invalid server response"));
                    return;
                }
                // Any non-null value is accepted and turned into a string, so a numeric code is
                // stored in its toString form.
                referralCode = data.get("code").toString();
                // commit() writes synchronously, so the code is persisted before the link is built
                // and later calls skip the network fetch even if link generation fails.
                sharedPreferences.edit().putString("USER_REFERRAL_CODE", referralCode).commit();
            }
            // The builder gathers the deep link target, the link domain prefix, the minimum
            // Android app version, the social preview tags and the campaign tags before one short
            // link is requested.
            DynamicLink.Builder dynamicLinks = com.google.firebase.dynamiclinks.FirebaseDynamicLinks.getInstance().createDynamicLink();

            // The deep link that the short link resolves to is built by DeepLinkBuilder from the
            // referral code, so the same code always yields the same target.
            dynamicLinks.setLink(Uri.parse(DeepLinkBuilder.buildRoomLink(referralCode)));
            dynamicLinks.setDomainUriPrefix("https://links.example");
            AndroidParameters.Builder androidParams = new AndroidParameters.Builder();
            androidParams.setMinimumVersion(133);
            dynamicLinks.setAndroidParameters(androidParams.build());

            SocialMetaTagParameters.Builder socialMetaTags = new SocialMetaTagParameters.Builder();
            socialMetaTags.setTitle("Chatterly - the modern-day social media app");
            socialMetaTags.setDescription("Chat and make new friends, gain followers and be famous");
            socialMetaTags.setImageUrl(Uri.parse("https://images.example/link_preview.png"));
            dynamicLinks.setSocialMetaTagParameters(socialMetaTags.build());

            GoogleAnalyticsParameters.Builder analytics = new GoogleAnalyticsParameters.Builder();
            // Campaign medium and source are attached so analytics can tell traffic from these
            // referral links apart from other sources.
            analytics.setMedium("referral");
            analytics.setSource("in_app");
            dynamicLinks.setGoogleAnalyticsParameters(analytics.build());

            // The short link request is asynchronous, so the surrounding try/catch does not cover
            // this callback; anything it throws is not turned into a failure response.
            dynamicLinks.buildShortDynamicLink(2).addOnCompleteListener(new OnCompleteListener<ShortDynamicLink>() {
                @Override
                public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                    ServiceResponse response;
                    if (task.isSuccessful()) {
                        ShortDynamicLink result = task.getResult();
                        if (result != null) {
                            Uri shortLink = result.getShortLink();

                            // The short link is cached, but this method never reads it back, so
                            // each call requests a new short link even when the code came from the
                            // cache.
                            sharedPreferences.edit().putString("FULL_REFERRAL_LINK", shortLink.toString()).commit();
                            response = ServiceResponse.successServiceResponse(event, "Operation successful", shortLink.toString());
                        } else {
                            Log.e("com.dalderen", "Error generating short link result is null: ", task.getException());
                            response = ServiceResponse.failureServiceResponse(event, "Generating referral link failed, please try again or contact support");
                        }
                    } else {
                        Log.e("com.dalderen", "Error generating short link task not successful: ", task.getException());
                        response = ServiceResponse.failureServiceResponse(event, "Generating referral code failed, please try again or contact support");
                    }
                    if (onResultListener != null)
                        onResultListener.postValue(response);
                }
            });

        } catch (Exception e) {
            Log.e("com.dalderen", "Error while getting referral code from server: " + e.getMessage(), e);
            if (onResultListener != null)
                onResultListener.postValue(ServiceResponse.failureServiceResponse(event, "Please check your internet. We're unable to connect to the server"));
            return;
        }
    }

    /**
     * Posts the given code to the server as "referralCode"; only a 2xx response with a body counts
     * as success, and the success response has no payload.
     */
    @SuppressWarnings("unchecked")
    public void saveUserReferral(SharedPreferences sharedPreferences, String referralCode, final MutableLiveData<ServiceResponse> onResultListener) {
        final ApiEvent event = ApiEvent.SAVE_USER_REFERRAL;

        Map<String, Object> requestBody = new HashMap<>();
        requestBody.put("referralCode", referralCode);
        String accessToken = "Bearer " + sharedPreferences.getString("OAUTH_ACCESS_TOKEN", "NILL");
        try {
            // Only IOException is caught here, so runtime exceptions from the call or its callers'
            // data propagate to whoever invoked this method.
            Response<Map<String, Object>> response = api.createReferral(accessToken, requestBody).execute();
            if (!response.isSuccessful() || response.body() == null) {
                String errorMessage = ApiServiceProvider.getErrorMessage(response.errorBody());
                Log.e("com.dalderen", "Error while saving user referral code to server: " + errorMessage);
                if (onResultListener != null)
                    onResultListener.postValue(ServiceResponse.failureServiceResponse(event, errorMessage));
                return;
            }
            // apply() writes asynchronously; the flag is only ever set to true here, and is never
            // set on failure.
            sharedPreferences.edit().putBoolean("REFERRER_INVITATION_SYNCED", true).apply();
            if (onResultListener != null)
                onResultListener.postValue(ServiceResponse.successServiceResponse(event, "Referrer Invitation Synced"));
        } catch (IOException e) {
            Log.e("com.dalderen", "Error while saving user referral to server: " + e.getMessage(), e);
            if (onResultListener != null)
                onResultListener.postValue(ServiceResponse.failureServiceResponse(event, "Please check your internet. We're unable to connect to the server"));
            return;
        }
    }

    /**
     * Fetches how many users this account has referred and posts it as a string payload; unlike
     * getReferralCode, nothing is cached, so every call hits the server.
     */
    @SuppressWarnings("unchecked")
    public void getReferredUsersCount(SharedPreferences sharedPreferences, final MutableLiveData<ServiceResponse> onResultListener) {
        final ApiEvent event = ApiEvent.GET_REFERRED_USERS_COUNT;
        String accessToken = "Bearer " + sharedPreferences.getString("OAUTH_ACCESS_TOKEN", "NILL");
        try {

            Response<Map<String, Object>> response = api.getReferredCount(accessToken).execute();
            if (!response.isSuccessful() || response.body() == null || response.body().get("data") == null) {
                String errorMessage = ApiServiceProvider.getErrorMessage(response.errorBody());
                Log.e("com.dalderen", "Error while getting referral code from the server: " + errorMessage);
                if (onResultListener != null)
                    onResultListener.postValue(ServiceResponse.failureServiceResponse(event, errorMessage));
                return;
            }
            Map data = (Map) response.body().get("data");
            if (data.get("referredCount") == null) {
                Log.e("com.dalderen", "Data return from get referred count did not contain code as a data key");
                if (onResultListener != null)
                    onResultListener.postValue(ServiceResponse.failureServiceResponse(event, "Invalid server response"));
                return;
            }

            // Whole numbers may arrive as decimals; drop the trailing fraction
            String referredCount = data.get("referredCount").toString();
            if(referredCount.endsWith(".0"))
                referredCount = referredCount.replace(".0", "");

            if (onResultListener != null)
                onResultListener.postValue(ServiceResponse.successServiceResponse(event, "Operation successful", referredCount));

        } catch (Exception e) {
            Log.e("com.dalderen", "Error while getting referred count from server: " + e.getMessage(), e);
            if (onResultListener != null)
                onResultListener.postValue(ServiceResponse.failureServiceResponse(event, "Please check your internet. We're unable to connect to the server"));
            return;
        }
    }

}
