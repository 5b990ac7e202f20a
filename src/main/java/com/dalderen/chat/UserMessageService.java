/*
 * Fetches a member's messages from the backend and updates message statuses, with each blocking
 * Retrofit call reporting its outcome as a ServiceResponse posted to an optional MutableLiveData.
 * getUserMessages turns raw maps into Notification objects, counts the unread ones, posts the list
 * and count as a UserMessageResponse, and schedules a delayed save of read-marked entries to the
 * NotificationRepository passed in. The two update methods send the same messageId/status body to
 * two different endpoints. All of them read the bearer token from the given SharedPreferences.
 */
package com.dalderen.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.dalderen.api.MessageStatusApi;
import com.dalderen.chat.model.Notification;
import com.dalderen.events.ApiEvent;
import com.dalderen.events.ArchivableMessageStatus;
import com.dalderen.helpers.ApiServiceProvider;
import com.dalderen.helpers.ResponseParser;
import com.dalderen.helpers.ThreadHelper;
import com.dalderen.repository.NotificationRepository;
import com.dalderen.response.ServiceResponse;
import com.dalderen.response.server.UserMessageResponse;

import retrofit2.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserMessageService {

    private Context context;
    /**
     * Retrofit client for the message endpoints, built once in the constructor and shared by all
     * three methods.
     */
    private MessageStatusApi api;

    public UserMessageService(Context context) {
        this.context = context;
        this.api = ApiServiceProvider.createService(MessageStatusApi.class, context);
    }

    /**
     * Succeeds as long as the response has a "data" map with a "messages" entry; individual bad
     * entries are skipped rather than failing the whole call.
     */
    @SuppressWarnings("unchecked")
    public void getUserMessages(SharedPreferences sharedPreferences, String memberId, NotificationRepository notificationRepository, final MutableLiveData<ServiceResponse> onResultListener) {
        final ApiEvent event = ApiEvent.GET_USER_MESSAGE;
        String accessToken = "Bearer " + sharedPreferences.getString("OAUTH_ACCESS_TOKEN", "NILL");
        try {
            Response<Map<String, Object>> response = api.getMessages(accessToken, memberId).execute();
            if (!response.isSuccessful() || response.body() == null || response.body().get("data") == null) {
                String errorMessage = ApiServiceProvider.getErrorMessage(response.errorBody());
                Log.e("com.dalderen", "Error while getting notifications from server: " + errorMessage);
                if (onResultListener != null)
                    onResultListener.postValue(ServiceResponse.failureServiceResponse(event, errorMessage));
                return;
            }
            Map data = (Map) response.body().get("data");
            if (data.get("messages") == null) {
                Log.e("com.dalderen", "Data return from get notifications did not contain messages as a data key");
                if (onResultListener != null)
                    onResultListener.postValue(ServiceResponse.failureServiceResponse(event, "Invalid server response"));
                return;
            }

            // fullNotifications keeps every valid entry; recentFullNotifications keeps what
            // Notification.markAsRead returns for the first valid entries in server order, and
            // since the size check runs before each add it keeps indexes 0 through 50, which is 51
            // entries.
            List<Notification> fullNotifications = new ArrayList<>();
            List<Notification> recentFullNotifications = new ArrayList<>();
            int unreadCount = 0;
            // The unchecked cast expects a list of maps; if "messages" is not a list, the outer
            // catch reports a connectivity failure.
            for (Map rawNotification : (List<Map>) data.get("messages")) {
                // The per-entry try lets one malformed message be logged and skipped while the
                // rest are still parsed.
                try {
                    Notification notification = ResponseParser.parseNotification(rawNotification);
                    // Entries with no title or recipient id are dropped, so they are neither
                    // counted as unread nor cached.
                    if (notification != null && notification.getTitle() != null && notification.getRecipientId() != null) {
                        fullNotifications.add(notification);
                        if (recentFullNotifications.size() < 51)
                            recentFullNotifications.add(Notification.markAsRead(notification));
                        // Unread is judged from the status the server sent, not from the
                        // read-marked copy; a null status or any value other than READ's name
                        // counts as unread.
                        if (!ArchivableMessageStatus.READ.name().equals(notification.getStatus()))
                            unreadCount++;
                    }
                } catch (Exception e) {
                    Log.e("com.dalderen", "Exception occurred while translating received notification from server: Raw: " + rawNotification, e);
                }
            }

            Log.d("com.dalderen", "Final notification list: \n" + fullNotifications);
            UserMessageResponse userMessageResponse = new UserMessageResponse(fullNotifications, unreadCount);

            // Cache the most recent notifications locally after a delay
            ThreadHelper.runInBackgroundDelayed(none -> {
                // The save runs after the 10_000L millisecond delay, so it happens after success
                // has already been posted; the repository receives only the read-marked subset.
                notificationRepository.saveNotifications(recentFullNotifications);
            }, 10_000L);

            if (onResultListener != null)
                onResultListener.postValue(ServiceResponse.successServiceResponse(event, "Operation successful", userMessageResponse));

        } catch (Exception e) {
            Log.e("com.dalderen", "Error while getting user messages from the server: " + e.getMessage(), e);
            if (onResultListener != null)
                onResultListener.postValue(ServiceResponse.failureServiceResponse(event, "Please check your internet. We're unable to connect to the server"));
            return;
        }
    }

    /**
     * Sends messageId and status to the message-status endpoint; the reply body is not read, and
     * success carries no payload.
     */
    @SuppressWarnings("unchecked")
    public void updateMessageStatus(SharedPreferences sharedPreferences, String status, String messageId, final MutableLiveData<ServiceResponse> onResultListener) {
        final ApiEvent event = ApiEvent.UPDATE_MESSAGE_STATUS;

        Map<String, Object> requestBody = new HashMap<>();
        requestBody.put("messageId", messageId);
        requestBody.put("status", status);

        String accessToken = "Bearer " + sharedPreferences.getString("OAUTH_ACCESS_TOKEN", "NILL");
        try {
            Response<Map<String, Object>> response = api.updateMessageStatus(accessToken, requestBody).execute();
            if (!response.isSuccessful() || response.body() == null) {
                String errorMessage = ApiServiceProvider.getErrorMessage(response.errorBody());
                Log.e("com.dalderen", "Error while updating message status on the server: " + errorMessage);
                if (onResultListener != null)
                    onResultListener.postValue(ServiceResponse.failureServiceResponse(event, errorMessage));
                return;
            }
            if (onResultListener != null)
                onResultListener.postValue(ServiceResponse.successServiceResponse(event, "Operation successful"));
        } catch (Exception e) {
            Log.e("com.dalderen", "Error while updating message status on the server: " + e.getMessage(), e);
            if (onResultListener != null)
                onResultListener.postValue(ServiceResponse.failureServiceResponse(event, "Please check your internet. We're unable to connect to the server"));
            return;
        }
    }

    /**
     * Same request body as updateMessageStatus but sent to the user-message-status endpoint.
     */
    @SuppressWarnings("unchecked")
    public void updateUserMessageStatus(SharedPreferences sharedPreferences, String status, String messageId, final MutableLiveData<ServiceResponse> onResultListener) {
        // Shares UPDATE_MESSAGE_STATUS with updateMessageStatus, so observers cannot tell the two
        // calls apart by their event.
        final ApiEvent event = ApiEvent.UPDATE_MESSAGE_STATUS;

        Map<String, Object> requestBody = new HashMap<>();
        requestBody.put("messageId", messageId);
        requestBody.put("status", status);

        String accessToken = "Bearer " + sharedPreferences.getString("OAUTH_ACCESS_TOKEN", "NILL");
        try {
            Response<Map<String, Object>> response = api.updateUserMessageStatus(accessToken, requestBody).execute();
            if (!response.isSuccessful() || response.body() == null) {
                String errorMessage = ApiServiceProvider.getErrorMessage(response.errorBody());
                Log.e("com.dalderen", "Error while updating message status on the server: " + errorMessage);
                if (onResultListener != null)
                    onResultListener.postValue(ServiceResponse.failureServiceResponse(event, errorMessage));
                return;
            }
            if (onResultListener != null)
                onResultListener.postValue(ServiceResponse.successServiceResponse(event, "Operation successful"));
        } catch (Exception e) {
            Log.e("com.dalderen", "Error while updating message status on the server: " + e.getMessage(), e);
            if (onResultListener != null)
                onResultListener.postValue(ServiceResponse.failureServiceResponse(event, "Please check your internet. We're unable to connect to the server"));
            return;
        }
    }

}
