/*
 * Handles Firebase Cloud Messaging pushes and token changes. A data field ACTION of UNREAD_MESSAGE
 * or MESSAGE_DELIVERED starts a background chat sync. Independently, if the push has a
 * notification part, a system notification is shown that opens SplashActivity with every data
 * entry as an extra. A new token is marked unsynced in default shared preferences before a
 * background upload is started.
 */
package com.dalderen.services.fcm;

import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.preference.PreferenceManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dalderen.R;
import com.dalderen.controllers.activities.SplashActivity;
import com.dalderen.helpers.ThreadHelper;
import com.dalderen.chat.ChatSyncService;
import com.dalderen.chat.PushTokenSyncService;

import org.apache.commons.lang3.StringUtils;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Map<String, String> data = remoteMessage.getData();
        Log.d("com.dalderen", "Remote message data: " + data);

        // A missing ACTION gives null; StringUtils.equals is null-safe, so such pushes skip both
        // syncs and go on to the notification step.
        String action = data.get("ACTION");

        if (StringUtils.equals("UNREAD_MESSAGE", action)) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            ThreadHelper.runInBackground(unused -> ChatSyncService.fetchUnreadChatMessages(this,
                    preferences, null));

        } else if (StringUtils.equals("MESSAGE_DELIVERED", action)) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            ThreadHelper.runInBackground(unused -> ChatSyncService.fetchUnackDeliveredMessages(this,
                    preferences, null));
        }

        RemoteMessage.Notification notification = remoteMessage.getNotification();
        // Data-only pushes stop here after any sync, so they never show a system notification.
        if (notification == null) {
            return;
        }

        final Bundle bundle = new Bundle();
        // Copies every data pair into the Bundle so SplashActivity receives them as String extras.
        for (String k: data.keySet()) {
            bundle.putString(k, data.get(k));
        }

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        Intent intent = new Intent(this, SplashActivity.class);
        intent.putExtras(bundle);
        stackBuilder.addNextIntent(intent);

        // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier PendingIntent for the same
        // stack and request code, so a tap delivers the newest push's extras.
        PendingIntent resultPendingIntent = stackBuilder.
                getPendingIntent(0, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this, "SERVER_MESSAGE_CHANNEL");
        builder.setSmallIcon(R.drawable.notification_icon);
        builder.setContentTitle(notification.getTitle());
        // Only a high-priority FCM message maps to PRIORITY_HIGH; every other priority maps to
        // PRIORITY_DEFAULT.
        builder.setPriority(remoteMessage.getPriority() == RemoteMessage.PRIORITY_HIGH
                ? NotificationCompat.PRIORITY_HIGH : NotificationCompat.PRIORITY_DEFAULT);
        builder.setLargeIcon(BitmapFactory
                .decodeResource(this.getResources(), R.drawable.notification_icon));
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        // BigTextStyle shows the full body when the notification is expanded.
        style.bigText(notification.getBody());
        builder.setStyle(style);
        builder.setContentIntent(resultPendingIntent);

        // Builds an android.resource URI from the package name that points at the bundled
        // notification_tone raw resource.
        Uri alarmSound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
                + "://" + getPackageName() + "/" + R.raw.notification_tone);
        builder.setSound(alarmSound, AudioManager.STREAM_NOTIFICATION);

        // Because the id is fixed at 110, each new notification replaces the previous one instead
        // of stacking.
        NotificationManagerCompat.from(this).notify(110, builder.build());
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // commit() writes synchronously, so the unsynced flag is stored before the background sync
        // is queued.
        preferences.edit().putBoolean("PUSH_TOKEN_SYNC", false).commit();

        PushTokenSyncService syncService = new PushTokenSyncService(this);
        ThreadHelper.runInBackground(unused -> syncService.syncPushToken(preferences, token, null));
    }
}
