/*
 * Checks a signed-in phone's chat after its network is dropped, using Bea's own API calls as the
 * server's view before and after each phone step. The server's pending-delivery list and the
 * phone's local NEW_MESSAGE_ACK queue together show whether an acknowledgement was sent or is
 * still held. The test then checks that a delete is refused with a toast and that a typed answer
 * reaches the server as SENT.
 */
package com.dalderen.chat;

import static com.dalderen.ChatScreen.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalderen.ChatScreen;
import com.dalderen.OtherUser;
import com.dalderen.Phone;
import com.dalderen.events.AckType;
import com.dalderen.repository.PendingMessageAckRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Chat without the websocket: a push makes the app fetch unread messages over HTTP and flush
 * their queued acknowledgements, an answer goes out over the HTTP fallback, and a delete is
 * refused.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatWhileOfflineTest {

    @Test
    public void withoutTheWebsocketMessagesAreFetchedAcknowledgedAndSentOverHttp() throws Exception {
        OtherUser bea = OtherUser.signUp("Bea Baker");
        Phone phone = Phone.signedIn("Ann Lee");
        // The network is dropped before Bea sends, so the message can reach the phone only through
        // the push below.
        ChatScreen.loseNetwork();
        phone.run("wait 1");
        String text = "While you were away " + System.nanoTime();
        String messageId = bea.sendMessage(ChatScreen.myId(), text);
        // Before the push, the server has no delivery acknowledgement for this message, so any
        // entry found later must have come from the phone.
        assertNull(find(bea.api("GET", "/core/app/chats/conversations/delivery_unack", null).get("pendingDeliveredAck"), "messageId", messageId));

        phone.run("push ACTION=UNREAD_MESSAGE");
        // waitFor returns the screen text, and the assert repeats the check so that a timeout
        // fails with the screen in its message.
        String screen = phone.waitFor("Bea Baker - " + text, 10);
        assertTrue(screen, screen.contains("Bea Baker - " + text));
        // the acknowledgement goes out after a short random delay
        phone.waitUntil(() -> find(bea.api("GET", "/core/app/chats/conversations/delivery_unack", null).get("pendingDeliveredAck"), "messageId", messageId) != null, 10);
        Object delivered = bea.api("GET", "/core/app/chats/conversations/delivery_unack", null).get("pendingDeliveredAck");
        assertEquals("DELIVERED", find(delivered, "messageId", messageId).get("status"));
        // Once the server holds DELIVERED, the local queue must be empty, which shows that the
        // queued acknowledgement was flushed and not kept for a retry.
        assertTrue(new PendingMessageAckRepository(RuntimeEnvironment.getApplication()).getAcks(AckType.NEW_MESSAGE_ACK).isEmpty());

        // The chat is opened from the first notification, and its first item is long-pressed to
        // reach the delete button.
        phone.run("tap notification 0");
        phone.run("hold chatList 0 chatItemBackground");
        screen = phone.run("tap deleteBt");
        assertTrue(screen, screen.contains("toast: Internet connection failure, please try again"));
        phone.run("menu home");

        String answer = "Back now " + System.nanoTime();
        phone.run("type messageBox " + answer);
        phone.run("tap sendButton");
        // The status icon at index 1 belongs to the answer; ic_check appears only after the HTTP
        // send succeeds, and the server's unread list then holds the message as SENT.
        phone.waitUntil(() -> "ic_check".equals(ChatScreen.statusIcon(phone, 1)), 10);
        assertEquals("ic_check", ChatScreen.statusIcon(phone, 1));
        assertEquals("SENT", find(bea.api("GET", "/core/app/chats/conversations/unread", null).get("unreadConversations"), "message", answer).get("status"));
    }
}
