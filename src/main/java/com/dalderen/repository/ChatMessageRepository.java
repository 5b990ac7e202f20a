/*
 * Stores chat messages locally and merges them by the MessageId they carry rather than by row id.
 * saveMessage, saveIncomingMessage and mergeMessage look up any stored row with that MessageId and
 * copy its row id, contact ids, incoming flag and date leader flag onto the passed object before
 * updating, so the stored values of these fields survive. saveMessage and mergeMessage also ask
 * MessageStatusRules whether the status may move from the stored value to the new one, and they
 * keep the stored row if it may not. These three methods are synchronized on the instance, so the
 * lookup and write of one call never interleave with another such call on the same repository.
 */
package com.dalderen.repository;

import android.content.Context;
import android.util.Log;

import com.dalderen.events.MessageStatus;
import com.dalderen.helpers.DatabaseHelper;
import com.dalderen.models.daos.DaoSession;
import com.dalderen.helpers.MessageStatusRules;
import com.dalderen.models.daos.ChatMessageDao;
import com.dalderen.chat.model.ChatMessage;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

public class ChatMessageRepository {

    private ChatMessageDao dao;
    private Context context;

    public ChatMessageRepository(Context context) {
        DaoSession databaseHelper = DatabaseHelper.getDatabase(context);
        this.dao = databaseHelper.getChatMessageDao();
        this.context = context;
    }

    /**
     * Upserts by MessageId. When canTransition refuses the move from the stored status to the new
     * one, nothing is written and the stored message is returned, so callers must use the return
     * value. Otherwise the stored row's id, contact ids, incoming flag, date leader flag and reply
     * fields are copied onto chatMessage before the update, so a passed object that lacks them
     * does not clear them.
     */
    public synchronized ChatMessage saveMessage(ChatMessage chatMessage) {

         QueryBuilder<ChatMessage> query = dao.queryBuilder();
        query.where(ChatMessageDao.Properties.MessageId.eq(chatMessage.getMessageId()));
        query.limit(1);
        ChatMessage existingChatMessage = query.unique();

        if (existingChatMessage != null) {
            var oldStatus = existingChatMessage.getStatus();
            var newStatus = chatMessage.getStatus();
            boolean changeable = MessageStatusRules.canTransition(oldStatus,newStatus);
            if (!changeable) {
                return existingChatMessage;
            }
            chatMessage.setId(existingChatMessage.getId());
            chatMessage.setContactCloudId(existingChatMessage.getContactCloudId());
            chatMessage.setContactId(existingChatMessage.getContactId());
            chatMessage.setIncoming(existingChatMessage.getIncoming());
            chatMessage.setDateLeader(existingChatMessage.getDateLeader());
            chatMessage.setReplyAuthor(existingChatMessage.getReplyAuthor());
            chatMessage.setReplyMessage(existingChatMessage.getReplyMessage());
            chatMessage.setReplyMessageId(existingChatMessage.getReplyMessageId());

            dao.update(chatMessage);
        } else {
            long id = dao.insert(chatMessage);
            chatMessage.setId(id);
        }

        return chatMessage;
    }

    /**
     * Returns the first row with this message id, or null when there is none.
     */
    public ChatMessage findByMessageId(String messageId) {

        QueryBuilder<ChatMessage> query = dao.queryBuilder();
        query.where(ChatMessageDao.Properties.MessageId.eq(messageId));
        query.limit(1);
        List<ChatMessage> chatMessages = query.list();
        if (chatMessages != null && !chatMessages.isEmpty()) {
            return chatMessages.get(0);
        } else {
            return null;
        }
    }


    public List<ChatMessage> getPendingMessages() {

        QueryBuilder<ChatMessage> query = dao.queryBuilder();
        // Status is stored as the enum's name, so the filter compares against that string.
        query.where(ChatMessageDao.Properties.Status.eq(MessageStatus.PENDING.name()));
        return query.list();
    }

    public List<ChatMessage> getRecentMessages(long contactId, int pageSize) {

        QueryBuilder<ChatMessage> query = dao.queryBuilder();
        query.where(ChatMessageDao.Properties.ContactId.eq(contactId));
        // The newest pageSize messages, returned oldest first.
        query.orderDesc(ChatMessageDao.Properties.CreatedAt);
        query.limit(pageSize);
        List<ChatMessage> messages = query.list();
        // reverse works in place. For rows created at times 1, 2 and 3 with pageSize 2, the query
        // gives 3, 2 and the method returns 2, 3.
        Collections.reverse(messages);
        return messages;
    }

    /**
     * Each message is written on its own, so a failing row is logged and skipped while the rest
     * are still written.
     */
    public void replaceMessages(List<ChatMessage> chatMessages) {

        for (ChatMessage chatMessage: chatMessages) {
            try {
                dao.insertOrReplace(chatMessage);
            } catch (Exception ex) {
                Log.e("com.dalderen", "Exception occurred in replaceChatMessages: " + ex.getMessage(), ex);
            }
        }
    }

    /**
     * Upserts by MessageId without the status check and without copying the reply fields, then
     * makes sure the earliest message of the contact on the message's calendar day is flagged as
     * date leader. getCreatedAt must not be null, because the day bounds are built from it.
     */
    public synchronized ChatMessage saveIncomingMessage(ChatMessage chatMessage) {

        QueryBuilder<ChatMessage> query = dao.queryBuilder();
        query.where(ChatMessageDao.Properties.MessageId.eq(chatMessage.getMessageId()));
        query.limit(1);
        ChatMessage existingChatMessage = query.unique();

        if (existingChatMessage != null) {
            chatMessage.setId(existingChatMessage.getId());
            chatMessage.setContactCloudId(existingChatMessage.getContactCloudId());
            chatMessage.setContactId(existingChatMessage.getContactId());
            chatMessage.setIncoming(existingChatMessage.getIncoming());
            chatMessage.setDateLeader(existingChatMessage.getDateLeader());

            dao.update(chatMessage);
        } else {
            long id = dao.insert(chatMessage);
            chatMessage.setId(id);
        }

        //CHECK IF CHAT MESSAGE IS FIRST MESSAGE FOR THE DAY
        GregorianCalendar startOfDay = new GregorianCalendar();
        // The day bounds use the device's default time zone and run from midnight to 23:59:59. The
        // between filter below uses them.
        startOfDay.setTime(chatMessage.getCreatedAt());
        startOfDay.set(Calendar.HOUR_OF_DAY, 0);
        startOfDay.set(Calendar.MINUTE,0);
        startOfDay.set(Calendar.SECOND,0);

        GregorianCalendar endOfDay = new GregorianCalendar();
        endOfDay.setTime(chatMessage.getCreatedAt());
        endOfDay.set(Calendar.HOUR_OF_DAY, 23);
        endOfDay.set(Calendar.MINUTE,59);
        endOfDay.set(Calendar.SECOND,59);

        QueryBuilder<ChatMessage> dateCheckQuery = dao.queryBuilder();
        dateCheckQuery.where(ChatMessageDao.Properties.ContactId.eq(chatMessage.getContactId()));
        dateCheckQuery.where(ChatMessageDao.Properties.CreatedAt.between(startOfDay.getTime(), endOfDay.getTime()));
        dateCheckQuery.orderAsc(ChatMessageDao.Properties.CreatedAt);
        dateCheckQuery.limit(1);

        // The write above comes first, so the earliest row of the day can be chatMessage itself.
        // If no row is found, chatMessage is flagged and saved. Otherwise the earliest row gets
        // the flag when it does not have it yet. Flags already set on later rows of that day are
        // left as they are.
        ChatMessage dateChatMessage = dateCheckQuery.unique();
        if (dateChatMessage == null) {
            chatMessage.setDateLeader(true);
            dao.save(chatMessage);
        } else  if (!dateChatMessage.getDateLeader()) {
            dateChatMessage.setDateLeader(true);
            dao.save(dateChatMessage);
        }
        return chatMessage;
    }

    public List<ChatMessage> getIncomingMessages(long contactId, int pageSize)
    {
        // Raw clause on the stored column names. It returns only incoming rows of the contact,
        // newest first, which is the reverse of the order getRecentMessages returns.
        String query = "WHERE INCOMING = 1 AND CONTACT_ID = " + contactId +
                " ORDER BY CREATED_AT DESC LIMIT " + pageSize;
        return dao.queryRaw(query);
    }

    public void saveMessages(List<ChatMessage> messages) {
        // saveInTx inserts messages without an id and updates the rest, all in one transaction.
        dao.saveInTx(messages);
    }

    public void updateMessage(ChatMessage chatMessage) {
        dao.save(chatMessage);
    }

    /**
     * Works like saveMessage but only on stored messages. It returns null when no row has the
     * MessageId, the stored message when the status change is refused, and otherwise the updated
     * passed object with the stored row's local fields copied in.
     */
    public synchronized ChatMessage mergeMessage(ChatMessage chatMessage) {

         QueryBuilder<ChatMessage> query = dao.queryBuilder();
        query.where(ChatMessageDao.Properties.MessageId.eq(chatMessage.getMessageId()));
        query.limit(1);
        ChatMessage existingChatMessage = query.unique();

        if (existingChatMessage == null) {
            return null;
        }

        var oldStatus = existingChatMessage.getStatus();
        var newStatus = chatMessage.getStatus();
        boolean changeable = MessageStatusRules.canTransition(oldStatus,newStatus);
        if (!changeable) {
            return existingChatMessage;
        }

        chatMessage.setId(existingChatMessage.getId());
        chatMessage.setContactCloudId(existingChatMessage.getContactCloudId());
        chatMessage.setContactId(existingChatMessage.getContactId());
        chatMessage.setIncoming(existingChatMessage.getIncoming());
        chatMessage.setDateLeader(existingChatMessage.getDateLeader());
        chatMessage.setReplyAuthor(existingChatMessage.getReplyAuthor());
        chatMessage.setReplyMessage(existingChatMessage.getReplyMessage());
        chatMessage.setReplyMessageId(existingChatMessage.getReplyMessageId());

        dao.update(chatMessage);

        return chatMessage;
    }


}
