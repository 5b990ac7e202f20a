/*
 * Exercises ChatMessageRepository, ChatContactRepository and PendingMessageAckRepository against
 * the app's database under Robolectric. The tests don't clear the database. Instead, each builds
 * ids and contact numbers from System.nanoTime() to keep its rows apart from any left earlier, and
 * the ack test first deletes leftover NEW_MESSAGE_ACK entries. Small helpers build plain messages,
 * incoming messages and contacts with only the fields the repositories read.
 */
package com.dalderen.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dalderen.chat.model.ChatContact;
import com.dalderen.chat.model.ChatMessage;
import com.dalderen.chat.model.OutgoingRequest;
import com.dalderen.events.AckType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/** The chat stores: message status merges, date headers, unread counts and the queue of acknowledgements. */
@RunWith(RobolectricTestRunner.class)
public class ChatRepositoriesTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void aLateStatusDoesNotUndoALaterOneAndLocalFieldsAreKept() {
        ChatMessageRepository messages = new ChatMessageRepository(app);
        // The nanoTime suffix keeps this id from matching a message saved earlier.
        String id = "m-" + System.nanoTime();
        ChatMessage pending = message(id, "PENDING", new Date());
        pending.setContactId(7);
        pending.setReplyMessageId("r-1");
        pending.setReplyMessage("quoted");
        pending.setReplyAuthor("You");
        // The first copy holds fields that are only set on the phone: the contact id and the reply
        // data.
        messages.saveMessage(pending);

        // DELIVERED and then a late SENT for the same id. The stored status must stay DELIVERED,
        // so saveMessage merges rather than overwrites. These later saves carry no contact or
        // reply fields and must not blank those out either.
        messages.saveMessage(message(id, "DELIVERED", new Date()));
        messages.saveMessage(message(id, "SENT", new Date()));

        ChatMessage stored = messages.findByMessageId(id);
        assertEquals("DELIVERED", stored.getStatus());
        assertEquals(7, stored.getContactId());
        assertEquals("r-1", stored.getReplyMessageId());
        // mergeMessage gives null for an id that has no stored message.
        assertNull(messages.mergeMessage(message("unknown-" + System.nanoTime(), "DELIVERED", new Date())));
    }

    @Test
    public void theFirstIncomingMessageOfADayHeadsItAndNotificationsReadTheNewest() {
        ChatMessageRepository messages = new ChatMessageRepository(app);
        // A contact id drawn from the clock, so that messages saved for other contacts don't mix
        // in.
        long contact = 1000 + (System.nanoTime() % 100000);
        // Month index 0 is January in GregorianCalendar; both messages fall on the same day, 90
        // minutes apart.
        ChatMessage first = incoming("a-" + System.nanoTime(), contact, new GregorianCalendar(2024, 0, 15, 10, 0).getTime());
        ChatMessage second = incoming("b-" + System.nanoTime(), contact, new GregorianCalendar(2024, 0, 15, 11, 30).getTime());
        messages.saveIncomingMessage(first);
        messages.saveIncomingMessage(second);

        // Only the first incoming message of that day is marked as its date leader.
        assertTrue(messages.findByMessageId(first.getMessageId()).getDateLeader());
        assertFalse(messages.findByMessageId(second.getMessageId()).getDateLeader());
        // With a limit of 1, getIncomingMessages returns the newest message, here the one 90
        // minutes later.
        assertEquals(second.getMessageId(), messages.getIncomingMessages(contact, 1).get(0).getMessageId());
    }

    @Test
    public void theChatScreenReadsTheNewestMessagesOldestFirst() {
        ChatMessageRepository messages = new ChatMessageRepository(app);
        long contact = 1000 + (System.nanoTime() % 100000);
        // Three messages on one day, at 9, 10 and 11 o'clock.
        for (int hour = 9; hour <= 11; hour++) {
            messages.saveIncomingMessage(incoming("h" + hour + "-" + System.nanoTime(), contact, new GregorianCalendar(2024, 0, 15, hour, 0).getTime()));
        }

        // With a limit of 2, the 9 o'clock message is dropped and the two kept come oldest first:
        // h10 and then h11.
        List<ChatMessage> recent = messages.getRecentMessages(contact, 2);
        assertEquals(2, recent.size());
        assertTrue(recent.get(0).getMessageId().startsWith("h10-"));
        assertTrue(recent.get(1).getMessageId().startsWith("h11-"));
    }

    @Test
    public void aContactCountsUnreadMessagesOnItsStoredRow() {
        ChatContactRepository contacts = new ChatContactRepository(app);
        String user = "u-" + System.nanoTime();
        // Two upserts with true for the same user add one unread each to a single row, giving 2;
        // the second returns that stored row, whose id is read back below.
        contacts.upsertContact(contact(user), true);
        ChatContact again = contacts.upsertContact(contact(user), true);

        assertEquals(2, contacts.findById(again.getId()).getUnreadCount());
        // countUnread takes no contact, so only a lower bound is asserted.
        assertTrue(contacts.countUnread() >= 1);
        // An upsert with false brings the count back to 0.
        contacts.upsertContact(contact(user), false);
        assertEquals(0, contacts.findByUserId(user).getUnreadCount());
    }

    @Test
    public void queuedAcksAreReadByTypeAndGoneOnceFlushed() {
        PendingMessageAckRepository acks = new PendingMessageAckRepository(app);
        // Clears NEW_MESSAGE_ACK entries already queued, so the list below holds only the two
        // added here.
        acks.deleteAcks(acks.getAcks(AckType.NEW_MESSAGE_ACK));
        acks.addAck("n-1", AckType.NEW_MESSAGE_ACK);
        acks.addAck("n-2", AckType.NEW_MESSAGE_ACK);
        acks.addAck("d-1", AckType.DELIVERY_ACK);

        List<OutgoingRequest> newAcks = acks.getAcks(AckType.NEW_MESSAGE_ACK);
        List<String> targets = new ArrayList<>();
        for (OutgoingRequest ack : newAcks) {
            targets.add(ack.getTargetId());
        }
        // Acks of one type come back in the order they were added, without the DELIVERY_ACK.
        assertEquals(List.of("n-1", "n-2"), targets);

        // Deleting the fetched list removes only those acks; the delivery ack stays queued.
        acks.deleteAcks(newAcks);
        assertTrue(acks.getAcks(AckType.NEW_MESSAGE_ACK).isEmpty());
        assertFalse(acks.getAcks(AckType.DELIVERY_ACK).isEmpty());
    }

    private static ChatMessage message(String messageId, String status, Date at) {
        ChatMessage message = new ChatMessage();
        message.setMessageId(messageId);
        message.setMessage("text of " + messageId);
        message.setStatus(status);
        message.setCreatedAt(at);
        message.setUpdatedAt(at);
        return message;
    }

    private static ChatMessage incoming(String messageId, long contactId, Date at) {
        ChatMessage message = message(messageId, "DELIVERED", at);
        message.setContactId(contactId);
        message.setIncoming(true);
        return message;
    }

    private static ChatContact contact(String userId) {
        ChatContact contact = new ChatContact();
        contact.setUserId(userId);
        // The same id serves as both user id and contact user id; apart from it, only the chat
        // date is set.
        contact.setContactUserId(userId);
        contact.setLastChatDate(new Date());
        return contact;
    }
}
