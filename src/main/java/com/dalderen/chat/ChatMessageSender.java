/*
 * Sends a chat message request to the server and reports the outcome through an optional LiveData.
 * The constructor builds the API client once from the context. sendChatMessage reads the stored
 * access token, posts the email and message, and emits a success or failure ServiceResponse tagged
 * with the send-chat event.
 */
package com.dalderen.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.dalderen.api.MessageRequestApi;
import com.dalderen.events.ApiEvent;
import com.dalderen.helpers.ApiServiceProvider;
import com.dalderen.response.ServiceResponse;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Response;

import java.util.HashMap;
import java.util.Map;

public class ChatMessageSender {
    private final MessageRequestApi chatApi;
    private final Context context;

    public ChatMessageSender(Context context){
        this.context = context;

        chatApi = ApiServiceProvider.createService(MessageRequestApi.class, this.context);
    }

    public void sendChatMessage(SharedPreferences sharedPreferences, String email, String initialMessage,
                                String referralLink, MutableLiveData<ServiceResponse> requestHandler){

        final ApiEvent apiEvent = ApiEvent.SEND_CHAT_REQUEST;
        try{
            // If no token is stored, the fallback "NILL" is still sent, giving the header "Bearer
            // NILL".
            String auth = sharedPreferences.getString("OAUTH_ACCESS_TOKEN", "NILL");
            String BEARER = "Bearer " + auth;

            Map<String, Object> postData = new HashMap<>();
            postData.put("email", email);
            postData.put("message", initialMessage);

            // Only send the referral link when one is given
            if (!StringUtils.isBlank(referralLink)) postData.put("referralLink", referralLink);

            // execute() is synchronous, so the caller must run this off the main thread.
            Response<Map<String, Object>> response = chatApi.sendMessageRequest(BEARER, postData).execute();

            // A successful status with a null body is treated as a failure.
            if (response.isSuccessful() && response.body() != null){
                if (requestHandler != null) {
                    // postValue is used because this runs on a background thread.
                    requestHandler.postValue(ServiceResponse.successServiceResponse(apiEvent, "Operation successful"));
                }
                return;
            }

            String errorMsg = ApiServiceProvider.getErrorMessage(response.errorBody());
            Log.e("com.dalderen", "Error while sending chat message request: " + errorMsg);

            if (requestHandler != null){
                requestHandler.postValue(ServiceResponse.failureServiceResponse(apiEvent, errorMsg));
            }
        }
        catch (Exception ex){
            // Any exception is reported to the observer with a fixed connectivity message, not the
            // exception text.
            Log.e("com.dalderen", "Error while getting chat contact list on the server: " + ex.getMessage(), ex);

            if (requestHandler != null){
                requestHandler.postValue(ServiceResponse.failureServiceResponse(apiEvent,
                        "Please check your internet. We're unable to connect to the server"));
            }
        }
    }
}
