package com.dalderen.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalderen.ChatScreen;
import com.dalderen.OtherUser;
import com.dalderen.Phone;
import com.dalderen.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J24: the inbox tab lists conversations - fetched from the server while nothing is stored, then
 * kept live by new messages with their unread count and the tab badge - and opens a chat.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatInboxTest {

    @Test
    public void inboxListsConversationsWithUnreadCountsAndOpensAChat() throws Exception {
        OtherUser bea = OtherUser.signUp("Bea Baker");
        Phone phone = Phone.signedIn("Ann Lee");
        String earlier = "Sent from my laptop " + System.nanoTime();
        // Sent from Ann's other device, the conversation exists on the server while nothing is
        // stored on the phone, so the inbox must fetch it.
        ChatScreen.myOtherDevice().sendMessage(bea.id, earlier);

        phone.run("tap navigation_inbox");
        String screen = phone.waitFor("nameTextView: Bea Baker", 10);
        assertTrue(screen, screen.contains("nameTextView: Bea Baker") && screen.contains("messageTextView: " + earlier));

        String news = "Are you there? " + System.nanoTime();
        bea.sendMessage(ChatScreen.myId(), news);
        // Only the new message from Bea counts as unread, not Ann's own earlier one.
        screen = phone.waitFor("unreadCountTextView: 1", 10);
        assertTrue(screen, screen.contains("unreadCountTextView: 1") && screen.contains("messageTextView: " + news));
        // The tab badge is checked on the view itself, because the screen text does not show it.
        BottomNavigationView tabs = phone.activity().findViewById(R.id.nav_view);
        assertTrue(phone.waitUntil(() -> tabs.getBadge(R.id.navigation_inbox).isVisible(), 5));

        // Opening the chat marks its messages as read.
        screen = phone.run("tap inboxRecyclerView 0");
        assertTrue(screen, screen.contains("[InboxChatActivity]") && screen.contains("incomingChatText: " + news));
        phone.run("back");
        // the inbox reads its contacts and the badge again in the background
        phone.waitUntil(() -> !phone.run("wait 0").contains("unreadCountTextView") && !tabs.getBadge(R.id.navigation_inbox).isVisible(), 5);
        // Once the background reload has finished, the row stays while its unread count and the
        // badge are gone.
        screen = phone.run("wait 0");
        assertTrue(screen, screen.contains("nameTextView: Bea Baker") && !screen.contains("unreadCountTextView"));
        assertFalse(tabs.getBadge(R.id.navigation_inbox).isVisible());
    }
}
