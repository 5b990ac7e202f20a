/*
 * Sends a contact-form message to the server and reports the outcome to a MutableLiveData as a
 * ServiceResponse tagged SEND_CONTACT_US_MESSAGE. Unlike the comment service, it reads the access
 * token itself from the app's default shared preferences. The request runs synchronously on the
 * calling thread.
 */
package com.dalderen.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.preference.PreferenceManager;

import com.dalderen.api.ContactUsApi;
import com.dalderen.events.ApiEvent;
import com.dalderen.helpers.ApiServiceProvider;
import com.dalderen.requests.ContactUsRequest;
import com.dalderen.response.ServiceResponse;

import retrofit2.Response;

import java.util.HashMap;
import java.util.Map;

public class ContactUsService {
    private final Context context;
    private final ContactUsApi contactUsApi;

    public ContactUsService(Context context) {
        this.context = context;
        this.contactUsApi = ApiServiceProvider.createService(ContactUsApi.class, context);
    }

    public void sendContactUsMessage(ContactUsRequest request, MutableLiveData<ServiceResponse> callback) {
        final ApiEvent event = ApiEvent.SEND_CONTACT_US_MESSAGE;

        // The token must have been stored under OAUTH_ACCESS_TOKEN in the default preferences;
        // otherwise the literal default is sent after "Bearer ".
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String authHeader = "Bearer " + sharedPreferences.getString("OAUTH_ACCESS_TOKEN", "NILL");

        // The three fields are copied from the request as they are; null values are put into the
        // map without checks.
        Map<String, Object> requestData = new HashMap<>();
        requestData.put("senderName", request.getSenderName());
        requestData.put("senderEmail", request.getSenderEmail());
        requestData.put("message", request.getMessage());

        try {
            Response<Map<String, Object>> response = contactUsApi.submitContactUs(authHeader, requestData).execute();

            // A 2xx status with no body is handled as a failure through the error-body branch.
            if (response.isSuccessful() && response.body() != null) {
                if (callback != null) {
                    callback.postValue(ServiceResponse.successServiceResponse(event, "Message sent successfully"));
                }
            } else {
                String errorMessage = ApiServiceProvider.getErrorMessage(response.errorBody());
                Log.e("com.dalderen", "Error while sending contact us message: " + errorMessage);
                if (callback != null) {
                    callback.postValue(ServiceResponse.failureServiceResponse(event, errorMessage));
                }
            }
        } catch (Exception ex) {
            // Any exception, network or otherwise, gets the connectivity message; the cause is
            // only in the log.
            Log.e("com.dalderen", "Error while sending contact us message: " + ex.getMessage(), ex);
            if (callback != null) {
                callback.postValue(ServiceResponse.failureServiceResponse(event, "Please check your internet. We're unable to connect to the server"));
            }
        }
    }
}
