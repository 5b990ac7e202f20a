/*
 * Starts the user-profile and inbox-chat screens, packing the contact's details into intent
 * extras.
 */
package com.dalderen.helpers;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.dalderen.chat.model.ChatContact;
import com.dalderen.controllers.activities.InboxChatActivity;
import com.dalderen.controllers.activities.SingleUserActivity;

import org.apache.commons.lang3.StringUtils;

public class NavigationHelper {

    /**
     * Returns without navigating when the contact is null or StringUtils.isBlank rejects its user id.
     */
    public static void openUserProfile(FragmentActivity activity, ChatContact contact) {
        if (contact == null || StringUtils.isBlank(contact.getUserId())) {
            return;
        }

        // Profile extras carry the contact's id, image URL and name under fixed keys that the
        // profile screen reads.
        Bundle args = new Bundle();
        args.putString("USER_ID", contact.getUserId());
        args.putString("USER_IMAGE_URL", contact.getImageUrl());
        args.putString("USER_NAME", contact.getName());

        Intent intent = new Intent(activity, SingleUserActivity.class);
        intent.putExtras(args);
        activity.startActivity(intent);
    }

    /**
     * The contact must be non-null because it is written to immediately. The caller's contact
     * object is changed, since its owner is set to currentUserId.
     */
    public static void openInboxChat(FragmentActivity activity, ChatContact contact, String currentUserId, boolean isForceGoToHome) {
        // The owner is not stored with the contact, so it is set again each time a chat opens.
        contact.setOwnerUserId(currentUserId);
        final Bundle args = new Bundle();
        args.putString("SENDER_ID", currentUserId);
        args.putString("RECIPIENT_ID", contact.getUserId());
        args.putString("USER_IMAGE_URL", contact.getImageUrl());
        args.putString("USER_NAME", contact.getName());
        // This comes after setOwnerUserId, so the serialized contact in the extras already carries
        // the owner.
        args.putSerializable("CHAT_CONTACT", contact);
        args.putBoolean("FORCE_HOME_NAVIGATION", isForceGoToHome);
        ActivityNavigator.openActivity(activity, InboxChatActivity.class, args);
    }
}
