/*
 * Maps ChatMessage objects to rows of the chat_messages SQLite table and back, as a greenDAO
 * AbstractDao keyed by a Long row id. The Properties ordinals, the column order in createTable,
 * the 1-based bind indexes in both bindValues overloads and the offset-based cursor reads all
 * follow one 17-column order, so adding or moving a column means changing every one of them
 * together. Booleans are stored as INTEGER 0 or 1 and Dates as epoch milliseconds from
 * Date.getTime(), while null object fields are left unbound so they are written as SQL NULL. After
 * an insert, updateKeyAfterInsert copies the new row id onto the entity, and getKey and hasKey
 * then report it.
 */
package com.dalderen.models.daos;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.Property;

import com.dalderen.chat.model.ChatMessage;

import java.util.Date;

/**
 * DAO for table "chat_messages".
*/
public class ChatMessageDao extends org.greenrobot.greendao.AbstractDao<ChatMessage, Long> {

    /**
     * createTable spells this name out as a literal, so the two must be kept identical.
     */
    public static final String TABLENAME = "chat_messages";

    /**
     * Properties of entity ChatMessage.
     */
    public static class Properties {
        /**
         * Property arguments are ordinal, Java type, field name, primary-key flag and column name.
         * The ordinal equals the cursor offset read in readEntity and is one less than the bind
         * index, so Id is read at offset 0 and bound at index 1. Id is the only primary key and
         * maps to the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * A primitive long, so the column is NOT NULL and readEntity reads it with no null check.
         */
        public final static Property ContactId = new Property(1, long.class, "contactId", false, "CONTACT_ID");
        public final static Property ContactCloudId = new Property(2, String.class, "contactCloudId", false, "CONTACT_CLOUD_ID");
        public final static Property CloudId = new Property(3, String.class, "cloudId", false, "CLOUD_ID");
        public final static Property Message = new Property(4, String.class, "message", false, "MESSAGE");
        /**
         * Booleans like this one live in INTEGER NOT NULL columns as 1 for true and 0 for false.
         */
        public final static Property Edited = new Property(5, boolean.class, "edited", false, "EDITED");
        public final static Property Status = new Property(6, String.class, "status", false, "STATUS");
        /**
         * Dates live in nullable INTEGER columns as milliseconds since the epoch.
         */
        public final static Property ExpiresAt = new Property(7, java.util.Date.class, "expiresAt", false, "EXPIRES_AT");
        public final static Property CreatedAt = new Property(8, java.util.Date.class, "createdAt", false, "CREATED_AT");
        public final static Property UpdatedAt = new Property(9, java.util.Date.class, "updatedAt", false, "UPDATED_AT");
        public final static Property Incoming = new Property(10, boolean.class, "incoming", false, "INCOMING");
        public final static Property DateLeader = new Property(11, boolean.class, "dateLeader", false, "DATE_LEADER");
        public final static Property Deleted = new Property(12, boolean.class, "deleted", false, "DELETED");
        public final static Property ReplyMessage = new Property(13, String.class, "replyMessage", false, "REPLY_MESSAGE");
        public final static Property ReplyAuthour = new Property(14, String.class, "replyAuthour", false, "REPLY_AUTHOUR");
        public final static Property ReplyMessageId = new Property(15, String.class, "replyMessageId", false, "REPLY_MESSAGE_ID");
        /**
         * MESSAGE_ID is declared UNIQUE, so a second row with the same non-null value is rejected
         * by the database. SQLite does not count NULLs as duplicates, so many rows may leave it
         * unset.
         */
        public final static Property MessageId = new Property(16, String.class, "messageId", false, "MESSAGE_ID");
    }


    /**
     * The config carries the table metadata and database handle. The session links this DAO to the
     * other DAOs of the same session.
     */
    public ChatMessageDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement does nothing when the table already exists. With
        // false, SQLite raises an error in that case.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT keeps SQLite from reusing the ids of deleted rows. The NOT NULL columns
        // match the primitive fields, which bindValues always binds.
        db.execSQL("CREATE TABLE " + constraint + "\"chat_messages\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"CONTACT_ID\" INTEGER NOT NULL ," + // 1: contactId
                "\"CONTACT_CLOUD_ID\" TEXT," + // 2: contactCloudId
                "\"CLOUD_ID\" TEXT," + // 3: cloudId
                "\"MESSAGE\" TEXT," + // 4: message
                "\"EDITED\" INTEGER NOT NULL ," + // 5: edited
                "\"STATUS\" TEXT," + // 6: status
                "\"EXPIRES_AT\" INTEGER," + // 7: expiresAt
                "\"CREATED_AT\" INTEGER," + // 8: createdAt
                "\"UPDATED_AT\" INTEGER," + // 9: updatedAt
                "\"INCOMING\" INTEGER NOT NULL ," + // 10: incoming
                "\"DATE_LEADER\" INTEGER NOT NULL ," + // 11: dateLeader
                "\"DELETED\" INTEGER NOT NULL ," + // 12: deleted
                "\"REPLY_MESSAGE\" TEXT," + // 13: replyMessage
                "\"REPLY_AUTHOUR\" TEXT," + // 14: replyAuthour
                "\"REPLY_MESSAGE_ID\" TEXT," + // 15: replyMessageId
                "\"MESSAGE_ID\" TEXT UNIQUE );"); // 16: messageId
    }

    /** Binds the entity's columns to a platform statement. */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ChatMessage entity) {
        // Clearing is needed because a statement is reused across entities. A null field skips its
        // bind, and without this step it would keep the previous entity's value instead of
        // becoming NULL.
        stmt.clearBindings();
 
        // A null id is left unbound, so the INTEGER PRIMARY KEY receives NULL and SQLite assigns
        // the next row id. A non-null id is written as given.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getContactId());
 
        String contactCloudId = entity.getContactCloudId();
        if (contactCloudId != null) {
            stmt.bindString(3, contactCloudId);
        }
 
        String cloudId = entity.getCloudId();
        if (cloudId != null) {
            stmt.bindString(4, cloudId);
        }
 
        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(5, message);
        }
        // true binds 1L and false binds 0L. readEntity turns any non-zero value back into true.
        stmt.bindLong(6, entity.isEdited() ? 1L: 0L);
 
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(7, status);
        }
 
        // Example: a Date 1.5 seconds after the epoch is bound as 1500, and readEntity rebuilds it
        // with new Date(1500).
        Date expiresAt = entity.getExpiresAt();
        if (expiresAt != null) {
            stmt.bindLong(8, expiresAt.getTime());
        }
 
        Date createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            stmt.bindLong(9, createdAt.getTime());
        }
 
        Date updatedAt = entity.getUpdatedAt();
        if (updatedAt != null) {
            stmt.bindLong(10, updatedAt.getTime());
        }
        // The getter for this flag is getIncoming rather than an is-prefixed name, but it is
        // stored as 0 or 1 like the other flags.
        stmt.bindLong(11, entity.getIncoming() ? 1L: 0L);
        stmt.bindLong(12, entity.isDateLeader() ? 1L: 0L);
        stmt.bindLong(13, entity.isDeleted() ? 1L: 0L);
 
        String replyMessage = entity.getReplyMessage();
        if (replyMessage != null) {
            stmt.bindString(14, replyMessage);
        }
 
        String replyAuthour = entity.getReplyAuthor();
        if (replyAuthour != null) {
            stmt.bindString(15, replyAuthour);
        }
 
        String replyMessageId = entity.getReplyMessageId();
        if (replyMessageId != null) {
            stmt.bindString(16, replyMessageId);
        }
 
        // MESSAGE_ID is bound last, at index 17. An insert fails here on a duplicate of an
        // existing non-null value.
        String messageId = entity.getMessageId();
        if (messageId != null) {
            stmt.bindString(17, messageId);
        }
    }

    /** Binds the entity's columns to a library statement. */
    @Override
    protected final void bindValues(DatabaseStatement stmt, ChatMessage entity) {
        // The binding is the same as in the SQLiteStatement overload, index for index. A change to
        // one overload must be mirrored in the other.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getContactId());
 
        String contactCloudId = entity.getContactCloudId();
        if (contactCloudId != null) {
            stmt.bindString(3, contactCloudId);
        }
 
        String cloudId = entity.getCloudId();
        if (cloudId != null) {
            stmt.bindString(4, cloudId);
        }
 
        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(5, message);
        }
        stmt.bindLong(6, entity.isEdited() ? 1L: 0L);
 
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(7, status);
        }
 
        Date expiresAt = entity.getExpiresAt();
        if (expiresAt != null) {
            stmt.bindLong(8, expiresAt.getTime());
        }
 
        Date createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            stmt.bindLong(9, createdAt.getTime());
        }
 
        Date updatedAt = entity.getUpdatedAt();
        if (updatedAt != null) {
            stmt.bindLong(10, updatedAt.getTime());
        }
        stmt.bindLong(11, entity.getIncoming() ? 1L: 0L);
        stmt.bindLong(12, entity.isDateLeader() ? 1L: 0L);
        stmt.bindLong(13, entity.isDeleted() ? 1L: 0L);
 
        String replyMessage = entity.getReplyMessage();
        if (replyMessage != null) {
            stmt.bindString(14, replyMessage);
        }
 
        String replyAuthour = entity.getReplyAuthor();
        if (replyAuthour != null) {
            stmt.bindString(15, replyAuthour);
        }
 
        String replyMessageId = entity.getReplyMessageId();
        if (replyMessageId != null) {
            stmt.bindString(16, replyMessageId);
        }
 
        String messageId = entity.getMessageId();
        if (messageId != null) {
            stmt.bindString(17, messageId);
        }
    }

    /** Reads the primary key from the cursor row. */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Offset + 0 is the _id column. A NULL there yields a null key rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** Builds an entity from the cursor row. */
    @Override
    public ChatMessage readEntity(Cursor cursor, int offset) {
        // offset marks where this table's columns begin in the cursor row. For example, with
        // offset 3 the id comes from column 3 and messageId from column 19. The arguments must
        // follow the ChatMessage constructor's parameter order, which matches the property
        // ordinals.
        ChatMessage entity = new ChatMessage(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // contactId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // contactCloudId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // cloudId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // message
            cursor.getShort(offset + 5) != 0, // edited
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // status
            cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)), // expiresAt
            cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)), // createdAt
            cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)), // updatedAt
            cursor.getShort(offset + 10) != 0, // incoming
            cursor.getShort(offset + 11) != 0, // dateLeader
            cursor.getShort(offset + 12) != 0, // deleted
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // replyMessage
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // replyAuthour
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // replyMessageId
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16) // messageId
        );
        return entity;
    }

    /**
     * Refills an existing entity in place from the row at offset. It sets every field, id
     * included, so nothing from the entity's earlier state remains.
     */
    @Override
    public void readEntity(Cursor cursor, ChatMessage entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setContactId(cursor.getLong(offset + 1));
        entity.setContactCloudId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCloudId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMessage(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        // NOT NULL flag columns need no isNull check. A stored 0 gives false, and any other value
        // gives true.
        entity.setEdited(cursor.getShort(offset + 5) != 0);
        entity.setStatus(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        // A NULL timestamp stays null here instead of becoming a Date at the epoch.
        entity.setExpiresAt(cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)));
        entity.setCreatedAt(cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)));
        entity.setUpdatedAt(cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)));
        entity.setIncoming(cursor.getShort(offset + 10) != 0);
        entity.setDateLeader(cursor.getShort(offset + 11) != 0);
        entity.setDeleted(cursor.getShort(offset + 12) != 0);
        entity.setReplyMessage(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setReplyAuthor(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setReplyMessageId(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setMessageId(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
    }
    
    /** Stores the generated row id on the entity after an insert. */
    @Override
    protected final Long updateKeyAfterInsert(ChatMessage entity, long rowId) {
        // After this call the entity's id and the returned key are the same value, so later
        // updates and deletes can find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** Returns the entity's primary key, or null for a null entity. */
    @Override
    public Long getKey(ChatMessage entity) {
        // A null entity yields a null key instead of a NullPointerException.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** Tells whether the entity has a primary key. */
    @Override
    public boolean hasKey(ChatMessage entity) {
        // Unlike getKey, this method dereferences the entity directly, so a null argument throws
        // NullPointerException.
        return entity.getId() != null;
    }

    /** Entities of this table can be updated. */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows updates of existing rows through this DAO.
        return true;
    }
    
}
