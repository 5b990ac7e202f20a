/*
 * Stores chat contacts in the local greenDAO database and reads them back for the inbox. Each
 * instance takes its ChatContactDao from the DaoSession that DatabaseHelper returns for the
 * context. upsertContact, findByUserId and insertNewContacts match contacts on ContactUserId,
 * while findById and the save calls work on the row id. The last chat date sets the order:
 * touchContact and saveContact stamp it with the current time, getChatContacts and
 * getSortedContacts sort by it newest first, and update leaves it unchanged.
 */
package com.dalderen.repository;

import android.content.Context;

import com.dalderen.helpers.DatabaseHelper;
import com.dalderen.models.daos.DaoSession;
import com.dalderen.models.daos.ChatContactDao;
import com.dalderen.chat.model.ChatContact;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChatContactRepository {

    private ChatContactDao dao;
    private Context context;

    public ChatContactRepository(Context context) {
        DaoSession databaseHelper = DatabaseHelper.getDatabase(context);
        this.dao = databaseHelper.getChatContactDao();
        this.context = context;
    }

    public ChatContact findById(long id)
    {
        return dao.load(id);
    }

    /**
     * Looks up a stored row with the same ContactUserId. If one exists, the passed object takes
     * that row's id and is written over it; otherwise it is inserted and given the new id. With
     * increaseUnreadCount the count becomes the stored count plus one (stored 2 gives 3), or 1 for
     * a new row. Without it, the count already on the passed object is written.
     */
    public ChatContact upsertContact(ChatContact chatContact, boolean increaseUnreadCount) {

        QueryBuilder<ChatContact> query = dao.queryBuilder();
        query.where(ChatContactDao.Properties.ContactUserId.eq(chatContact.getContactUserId()));
        query.limit(1);

        List<ChatContact> contacts = query.list();
        if (contacts != null && !contacts.isEmpty()) {
            // Reuse the stored contact's id and unread count
            ChatContact existingContact = contacts.get(0);

            //SET UNREAD CHAT
            if (increaseUnreadCount) {
                chatContact.setUnreadCount(existingContact.getUnreadCount() + 1);
            }

            chatContact.setId(existingContact.getId());
            dao.update(chatContact);
            return chatContact;
        }
        else {
            if (increaseUnreadCount) {
                chatContact.setUnreadCount(1);
            }

            long id = dao.insert(chatContact);
            chatContact.setId(id);
            return chatContact;
        }
    }



    /**
     * unique() returns null when no row matches; limit(1) keeps it to at most one row even if
     * several share the user id.
     */
    public ChatContact findByUserId(String userId) {
        QueryBuilder<ChatContact> query = dao.queryBuilder();
        query.where(ChatContactDao.Properties.ContactUserId.eq(userId));
        query.limit(1);
        return query.unique();
    }

    public List<ChatContact> getChatContacts()
    {
        QueryBuilder<ChatContact> query = dao.queryBuilder();
        // Contacts with no last chat date are left out here, while getSortedContacts includes
        // them.
        query.where(ChatContactDao.Properties.LastChatDate.isNotNull());
        query.orderDesc(ChatContactDao.Properties.LastChatDate);

        return query.list();
    }

    /**
     * save updates when the object has an id and inserts otherwise, so both new and stored
     * contacts can be touched.
     */
    public void touchContact(ChatContact chatContact) {
        chatContact.setLastChatDate(new Date());
        dao.save(chatContact);
    }

    /**
     * Writes the contact's row as it is, keeping its last chat date (touchContact would move it to
     * the top of the inbox).
     */
    public void update(ChatContact chatContact) {
        dao.update(chatContact);
    }

    /**
     * If none of contactUserIds is stored yet, the whole list is saved in one transaction.
     * Otherwise only the contacts that contains, which relies on ChatContact.equals, does not find
     * among the stored rows are written with insertOrReplaceInTx.
     */
    public void insertNewContacts(List<ChatContact> allChatContacts, List<String> contactUserIds) {

         QueryBuilder<ChatContact> query = dao.queryBuilder();
        query.where(ChatContactDao.Properties.ContactUserId.in(contactUserIds));
        List<ChatContact> chatContactsList = query.list();


        if (chatContactsList == null || chatContactsList.isEmpty()) {
            dao.saveInTx(allChatContacts);
        } else {
            List<ChatContact> newContacts = new ArrayList<>();
            for (ChatContact chatContact : allChatContacts) {
                if (!chatContactsList.contains(chatContact)) {
                    newContacts.add(chatContact);
                }
            }
            dao.insertOrReplaceInTx(newContacts);
        }
    }

    /**
     * Sets the last chat date to now, inserts a new row, and returns the entity loaded by the id
     * that insert returned.
     */
    public ChatContact saveContact(ChatContact chatContact) {

        chatContact.setLastChatDate(new Date());
        long chatContactId = dao.insert(chatContact);
        chatContact = findById(chatContactId);

        return chatContact;
    }

    public List<ChatContact> getSortedContacts() {
        QueryBuilder<ChatContact> query = dao.queryBuilder();
        query.orderDesc(ChatContactDao.Properties.LastChatDate);
        return query.list();
    }

    /**
     * Counts contacts, not messages: a contact with UnreadCount 5 adds 1 to the result.
     */
    public long countUnread() {
        QueryBuilder<ChatContact> query = dao.queryBuilder();
        query.where(ChatContactDao.Properties.UnreadCount.ge(1));
        return query.count();
    }


}
