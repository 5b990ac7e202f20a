/*
 * Ann opens a chat with Bea, who follows her, then sends a message after her access token is
 * replaced with an invalid one. RefreshTokenActivity must be created, as noted by the Opened
 * callbacks, and a new token stored, while the message stays on screen with the clock icon and
 * absent from Bea's unread conversations. A second PENDING message is written straight into the
 * local repository for contact id Long.MAX_VALUE. After a reboot the first must show the check
 * icon and be SENT on the server, and the second must no longer be pending.
 */
package com.dalderen.jobs;

import static com.dalderen.ChatScreen.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.dalderen.ChatScreen;
import com.dalderen.OtherUser;
import com.dalderen.Phone;
import com.dalderen.chat.model.ChatMessage;
import com.dalderen.repository.ChatMessageRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * J28 (with J27's 401): a message sent with an expired access token is refused by the server;
 * the app renews the token on RefreshTokenActivity and keeps the message PENDING, and after the
 * phone's boot the pending-messages worker sends it, and marks failed one whose contact is gone.
 */
@RunWith(RobolectricTestRunner.class)
public class PendingMessagesTest {

    @Test
    public void aMessageLeftPendingIsSentByTheWorkerAfterBoot() throws Exception {
        OtherUser bea = OtherUser.signUp("Bea Baker");
        Phone phone = Phone.signedIn("Ann Lee");
        // Bea follows Ann so that she can be picked as the first entry of the new-chat people
        // list.
        bea.follow(ChatScreen.myId());
        phone.run("tap navigation_inbox");
        phone.run("tap floatingActionButton");
        phone.run("wait 1");
        phone.run("tap peopleResults 0");
        List<String> opened = new ArrayList<>();
        // Registered once the chat is open, so only activities created from the send onward are
        // recorded.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Opened(opened));

        // Replaced after the chat screen is open, so only the send meets the bad token.
        ChatScreen.prefs().edit().putString("OAUTH_ACCESS_TOKEN", "expired").commit();
        String text = "Sent late " + System.nanoTime();
        phone.run("type messageBox " + text);
        phone.run("tap sendButton");
        String screen = phone.run("wait 3");
        assertTrue(opened.toString(), opened.contains("RefreshTokenActivity"));
        assertNotEquals("expired", ChatScreen.prefs().getString("OAUTH_ACCESS_TOKEN", ""));
        assertTrue(screen, screen.contains("[InboxChatActivity]") && screen.contains("outgoingChatText: " + text));
        // Index 0 is the message just sent; the clock icon marks it as still pending.
        assertEquals("ic_clock", ChatScreen.statusIcon(phone, 0));
        // find returns null when no unread conversation holds a message with this text.
        assertNull(find(bea.api("GET", "/core/app/chats/conversations/unread", null).get("unreadConversations"), "message", text));

        // a message left pending for a contact since removed cannot be sent: the worker marks it failed
        ChatMessageRepository messages = new ChatMessageRepository(RuntimeEnvironment.getApplication());
        ChatMessage orphan = new ChatMessage();
        orphan.setMessageId("orphan-" + System.nanoTime());
        orphan.setMessage("To a removed contact");
        orphan.setStatus("PENDING");
        // Long.MAX_VALUE is used as a contact id no shown contact has.
        orphan.setContactId(Long.MAX_VALUE);
        orphan.setCreatedAt(new Date());
        // Saved directly to the repository, bypassing the send path, so only the worker can act on
        // it.
        messages.saveMessage(orphan);

        phone.run("reboot");
        phone.run("wait 3");
        // The check icon after reboot means the worker sent the message.
        assertEquals("ic_check", ChatScreen.statusIcon(phone, 0));
        assertEquals("SENT", find(bea.api("GET", "/core/app/chats/conversations/unread", null).get("unreadConversations"), "message", text).get("status"));
        // noneMatch also passes on an empty pending list, so this only shows the orphan is no
        // longer pending.
        assertTrue(messages.getPendingMessages().stream().noneMatch(message -> orphan.getMessageId().equals(message.getMessageId())));
    }

    /** Notes the name of every activity created from now on. */
    private static class Opened implements android.app.Application.ActivityLifecycleCallbacks {
        /**
         * The list belongs to the test, which reads it after the send; this class only appends to
         * it.
         */
        private final List<String> names;

        Opened(List<String> names) {
            this.names = names;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // The simple name, such as "RefreshTokenActivity", is what the test searches for.
            names.add(activity.getClass().getSimpleName());
        }

        /**
         * Creation is the only event recorded; the remaining callbacks are left empty.
         */
        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
