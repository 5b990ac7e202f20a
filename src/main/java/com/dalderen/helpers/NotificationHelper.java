/*
 * Posts and clears the app's local notifications through NotificationManagerCompat. Comment
 * notifications go to NEW_COMMENT_CHANNEL under id 110, so the progress notification and the
 * finished comment notification replace each other in one slot. Chat messages go to
 * NEW_MESSAGE_CHANNEL under id 210. Each show method builds a NotificationCompat.Builder, attaches
 * a tap PendingIntent where one is needed, and hands the built notification to the manager.
 * Calling cancelNotification with 110 or 210 removes one of these.
 */
package com.dalderen.helpers;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.Person;

import com.dalderen.Application;
import com.dalderen.R;
import com.dalderen.controllers.activities.InboxChatActivity;
import com.dalderen.controllers.activities.MainActivity;
import com.dalderen.chat.model.ChatContact;
import com.dalderen.chat.model.ChatMessage;

import java.util.List;

/**
 * Helper class used for handling local notifications.
 */
public class NotificationHelper
{
    /**
     * Removes every notification this app has posted, including the ongoing progress one.
     */
    public static void cancelAllNotifications(Context context)
    {
        NotificationManagerCompat.from(context).cancelAll();
    }

    /**
     * Takes the same id that was passed to notify: 110 for comment notifications or 210 for chat
     * messages.
     */
    public static void cancelNotification(Context context, int notifId)
    {
        NotificationManagerCompat.from(context).cancel(notifId);
    }

    public static void showNewCommentNotification(Context context, String messageBody)
    {
        Intent startActivityIntent = new Intent(context, MainActivity.class);
        // NEW_TASK is needed when the context may not be an activity; with CLEAR_TASK, a tap
        // discards the existing task and starts MainActivity fresh.
        startActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 and flags 0 mean a matching existing PendingIntent is reused as it is;
        // that is harmless here because the intent carries no extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, startActivityIntent, 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "NEW_COMMENT_CHANNEL");
        builder.setSmallIcon(R.drawable.notification_icon);
        builder.setContentTitle(context.getResources().getString(R.string.new_comment_notification_title));
        builder.setContentText(messageBody);
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        builder.setContentIntent(pendingIntent);
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // Id 110 matches showCommentProgressNotification, so this result replaces the progress
        // notification in place.
        notificationManager.notify(110, builder.build());
    }

    public static void showCommentProgressNotification(Context context)
    {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "NEW_COMMENT_CHANNEL");
        builder.setSmallIcon(R.drawable.notification_icon);
        builder.setContentTitle(context.getResources().getString(R.string.new_comment_notification_title));
        builder.setContentText(context.getResources().getString(R.string.new_comment_notification_progress_desc));
        builder.setPriority(NotificationCompat.PRIORITY_LOW);
        // An ongoing notification can't be swiped away, so it stays until
        // showNewCommentNotification replaces it or cancelNotification(110) removes it.
        builder.setOngoing(true);
        builder.setSound(null);
        // A max and progress of 0 with indeterminate set to true draw an animated bar with no
        // percentage.
        builder.setProgress(0, 0,true);
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.notify(110, builder.build());
    }

    /**
     * Builds a conversation-style notification for one contact; a null or empty message list posts
     * nothing and does not start playback.
     */
    public static void showNewMessageNotification(final ChatContact chatContact, final List<ChatMessage> messages, final @NonNull Context context)
    {
        if (messages == null || messages.isEmpty()) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("SENDER_ID", chatContact.getContactId());
        bundle.putString("RECIPIENT_ID", chatContact.getRecipientId());
        bundle.putString("USER_IMAGE_URL", chatContact.getImageUrl());
        bundle.putString("USER_NAME", chatContact.getName());
        // The contact is passed both field by field and whole as a Serializable, so
        // InboxChatActivity can read either form.
        bundle.putSerializable("CHAT_CONTACT", chatContact);
        bundle.putBoolean("FORCE_HOME_NAVIGATION", true);

        Intent contentIntent = new Intent(context, InboxChatActivity.class);
        contentIntent.putExtras(bundle);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent with this
        // contact's, so a tap opens the chat of the latest sender.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Build the sender Person object
        Person.Builder personBuilder = new Person.Builder();
        personBuilder.setBot(true);
        personBuilder.setName(chatContact.getName());
        personBuilder.setImportant(false);
        // Using the contact id as the key identifies the sender across messages even when display
        // names repeat.
        personBuilder.setKey(chatContact.getContactId());
        Person sender = personBuilder.build();

        // Add Message History
        NotificationCompat.MessagingStyle messagingStyle = new NotificationCompat.MessagingStyle(sender);

        // Add messages, oldest first, each cut to 280 characters
        for (int i = messages.size() - 1; i >= 0; i--) {
            ChatMessage messageDTO = messages.get(i);
            // Null entries are skipped rather than failing the whole notification.
            if (messageDTO != null) {
                // Example: a 300-character text shows its first 280 characters, while a null text
                // passes through as null.
                String messageText = (messageDTO.getMessage() == null || messageDTO.getMessage().length() <= 280) ? messageDTO.getMessage() : messageDTO.getMessage().substring(0, 280);
                // getCreatedAt must not be null; its epoch milliseconds become the message
                // timestamp, and every message is credited to the same sender.
                messagingStyle.addMessage(messageText, messageDTO.getCreatedAt().getTime(), sender);
            }
        }

        int priority = NotificationCompat.PRIORITY_DEFAULT;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "NEW_MESSAGE_CHANNEL");
        builder.setSmallIcon(R.drawable.notification_icon);
        builder.setPriority(priority);
        builder.setCategory(NotificationCompat.CATEGORY_MESSAGE);
        builder.setAutoCancel(true);
        builder.setContentIntent(pendingIntent);
        builder.setStyle(messagingStyle);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // Id 210 is fixed, so a newer call replaces the previous chat notification instead of
        // stacking a second one.
        notificationManager.notify(210, builder.build());

        // Playback starts only after a notification was actually posted.
        CommonUtils.startPlayback(Application.getWhenPlayer(context));
    }
}
