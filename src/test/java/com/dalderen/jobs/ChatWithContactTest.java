/*
 * Walks one chat through both the server and the phone. Another user follows the signed-in user, a
 * message from the user's other device seeds the history, and then messages go each way. After
 * each step the server is queried as the other user to confirm what the app sent. The status icons
 * on screen are checked against the server's SENT and DELIVERED states. Background work is awaited
 * with waitUntil before the matching assertion runs once more.
 */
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

import java.util.Map;

/**
 * J26: the chat opens with its history from the server, then the app's user and another user
 * exchange messages both ways over the websocket, with the statuses the server gives (SENT, then
 * DELIVERED once the other side acknowledges); a reply, a delete, and the other user's last seen.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatWithContactTest {

    @Test
    public void messagesGoBothWaysWithTheirStatuses() throws Exception {
        OtherUser bea = OtherUser.signUp("Bea Baker");
        Phone phone = Phone.signedIn("Ann Lee");
        String ann = ChatScreen.myId();
        bea.follow(ann);
        // A heartbeat from the other user gives the server a last-seen time, which the chat
        // toolbar later shows in userStatus.
        bea.api("POST", "/core/app/chats/conversation", map("event", "HEARTBEAT", "payload", map("heartbeat", System.currentTimeMillis())));
        String earlier = "Sent from my laptop " + System.nanoTime();
        // Sent from another session of the same account, so it must show as an outgoing message
        // when the history loads.
        ChatScreen.myOtherDevice().sendMessage(bea.id, earlier);
        phone.run("tap navigation_inbox");
        phone.run("tap floatingActionButton");
        phone.run("wait 1");
        // With a single connection, row 0 of peopleResults is that user.
        assertTrue(phone.run("tap peopleResults 0").contains("toolbarTitle: Bea Baker"));
        // The history is fetched when the chat opens, so the earlier message is already on screen.
        assertTrue(phone.run("wait 1").contains("outgoingChatText: " + earlier));

        String hello = "Hi Bea " + System.nanoTime();
        phone.run("type messageBox " + hello);
        phone.run("tap sendButton");
        String screen = phone.waitFor("userStatus: last seen", 10);
        assertTrue(screen, screen.contains("outgoingChatText: " + hello));
        assertTrue(screen, screen.contains("userStatus: last seen"));
        // Item 1 is the new message, after the earlier one at item 0. A single check means the
        // server has it but the other side has not acknowledged it.
        assertEquals("ic_check", ChatScreen.statusIcon(phone, 1));
        // The message is found by its text in the other user's unread list, where it is still
        // SENT.
        Map<String, Object> sent = find(bea.api("GET", "/core/app/chats/conversations/unread", null).get("unreadConversations"), "message", hello);
        assertEquals("SENT", sent.get("status"));

        // Acknowledging as the other user moves the message to DELIVERED, which the app must turn
        // into a double check.
        bea.api("POST", "/core/app/chats/ack/new_message", map("event", "CHAT_MESSAGE_NEW_ACK", "payload", map("messageId", sent.get("messageId"))));
        phone.waitUntil(() -> "ic_double_check".equals(ChatScreen.statusIcon(phone, 1)), 10);
        assertEquals("ic_double_check", ChatScreen.statusIcon(phone, 1));

        String answer = "Hello Ann " + System.nanoTime();
        String answerId = bea.sendMessage(ann, answer);
        assertTrue(phone.waitFor("incomingChatText: " + answer, 10).contains("incomingChatText: " + answer));
        // the delivery mark goes back in the background
        phone.waitUntil(() -> "DELIVERED".equals(find(bea.api("GET", "/core/app/chats/conversation/" + ann, null).get("userConversations"), "messageId", answerId).get("status")), 10);
        // Read again once the wait ends, so the assertion reports the final status.
        Object conversation = bea.api("GET", "/core/app/chats/conversation/" + ann, null).get("userConversations");
        assertEquals("DELIVERED", find(conversation, "messageId", answerId).get("status"));

        // Swiping item 2, the incoming answer, makes it the message being replied to.
        phone.run("swipe chatList 2");
        assertTrue(phone.run("wait 1").contains("replyMessageTextView: " + answer));
        String reply = "Reply " + System.nanoTime();
        phone.run("type messageBox " + reply);
        phone.run("tap sendButton");
        screen = phone.waitFor("outgoingReplyMessageTextView: " + answer, 10);
        assertTrue(screen, screen.contains("outgoingReplyMessageTextView: " + answer));
        conversation = bea.api("GET", "/core/app/chats/conversation/" + ann, null).get("userConversations");
        // On the server, the reply is linked to the answer through replyMessageId.
        assertEquals(answerId, find(conversation, "message", reply).get("replyMessageId"));

        // A long press on item 1, the first outgoing message, opens its delete action.
        phone.run("hold chatList 1 chatItemBackground");
        phone.run("tap deleteBt");
        // Confirms the delete dialog through the helper.
        ChatScreen.confirm();
        screen = phone.run("wait 2");
        // The text leaves the screen, while the server keeps the message with its text replaced,
        // as the next check shows.
        assertTrue(screen, !screen.contains(hello));
        // the delete goes out in the background
        assertTrue(phone.waitUntil(() -> "This message was deleted".equals(find(bea.api("GET", "/core/app/chats/conversation/" + ann, null)
                .get("userConversations"), "messageId", sent.get("messageId")).get("message")), 10));
    }
}
