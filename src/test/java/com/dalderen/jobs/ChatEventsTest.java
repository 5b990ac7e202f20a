package com.dalderen.jobs;

import static com.dalderen.ChatScreen.find;
import static com.dalderen.OtherUser.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalderen.ChatScreen;
import com.dalderen.OtherUser;
import com.dalderen.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * J27: chat events reach the app in the background - a new message is stored, notified and
 * acknowledged (the server then calls it DELIVERED), and a delete empties the inbox preview.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatEventsTest {

    @Test
    public void aNewMessageIsNotifiedAndAcknowledgedAndItsDeleteReachesTheInbox() throws Exception {
        OtherUser bea = OtherUser.signUp("Bea Baker");
        Phone phone = Phone.signedIn("Ann Lee");
        // The unique text keeps the checks from matching messages from earlier runs.
        String secret = "Psst " + System.nanoTime();
        String messageId = bea.sendMessage(ChatScreen.myId(), secret);

        // The notification line joins the sender's name and the text with " - ".
        String screen = phone.waitFor("Bea Baker - " + secret, 10);
        assertTrue(screen, screen.contains("Bea Baker - " + secret));
        // the acknowledgement goes out after a short random delay
        phone.waitUntil(() -> find(bea.api("GET", "/core/app/chats/conversations/delivery_unack", null).get("pendingDeliveredAck"), "messageId", messageId) != null, 10);
        // The acknowledgement is read again after the wait, so its status is checked on the
        // server's current answer.
        Object delivered = bea.api("GET", "/core/app/chats/conversations/delivery_unack", null).get("pendingDeliveredAck");
        assertEquals("DELIVERED", find(delivered, "messageId", messageId).get("status"));

        // The delete is sent by the other user and reaches the phone only as a chat event.
        bea.api("POST", "/core/app/chats/conversation", map("event", "CHAT_MESSAGE_DELETE",
                "payload", map("messageIds", Collections.singletonList(messageId))));
        // This allows time for the delete event to arrive before the inbox is read.
        phone.run("wait 2");
        screen = phone.run("tap navigation_inbox");
        assertTrue(screen, screen.contains("messageTextView: This message was deleted") && !screen.contains(secret));
    }
}
