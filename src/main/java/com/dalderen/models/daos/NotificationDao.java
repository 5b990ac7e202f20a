/*
 * Stores Notification objects in the NOTIFICATION table and reads them back for greenDAO's
 * AbstractDao, whose base methods call these overrides to bind statements, read cursor rows and
 * manage keys. One column order runs through the Properties ordinals, the createTable SQL, the
 * bind indices (ordinal plus one) and the cursor offsets (offset plus ordinal), so a column change
 * has to touch all four. The data map goes through a single MapConverter in both directions, and
 * dates travel as epoch milliseconds.
 */
package com.dalderen.models.daos;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dalderen.chat.model.Notification;
import com.dalderen.helpers.MapConverter;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Maps Notification to the NOTIFICATION table; the push data map is kept as JSON.
 */
public class NotificationDao extends AbstractDao<Notification, Long> {

    public static final String TABLENAME = "NOTIFICATION";

    /**
     * Properties of entity Notification.<br/>
     */
    public static class Properties {
        /**
         * Each Property holds its ordinal, Java type, entity field name, primary-key flag and
         * column name; the ordinal fixes where the column is bound and read below.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property SenderId = new Property(1, String.class, "senderId", false, "SENDER_ID");
        public final static Property RecipientId = new Property(2, String.class, "recipientId", false, "RECIPIENT_ID");
        public final static Property Data = new Property(3, String.class, "data", false, "DATA");
        public final static Property Title = new Property(4, String.class, "title", false, "TITLE");
        public final static Property Message = new Property(5, String.class, "message", false, "MESSAGE");
        public final static Property Read = new Property(6, boolean.class, "read", false, "READ");
        public final static Property Status = new Property(7, String.class, "status", false, "STATUS");
        public final static Property CreatedAt = new Property(8, java.util.Date.class, "createdAt", false, "CREATED_AT");
        public final static Property ExpiresAt = new Property(9, java.util.Date.class, "expiresAt", false, "EXPIRES_AT");
    }

    /**
     * One converter serves both directions: it turns the data map into the string bound to DATA,
     * and turns that string back into a map when a row is read.
     */
    private final MapConverter dataConverter = new MapConverter();

    public NotificationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * With ifNotExists true, IF NOT EXISTS is spliced in so the call does nothing on an existing
     * table; with false, it fails if NOTIFICATION already exists. SQLite assigns _id through
     * AUTOINCREMENT when no id is bound.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"NOTIFICATION\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"SENDER_ID\" TEXT," + // 1: senderId
                "\"RECIPIENT_ID\" TEXT," + // 2: recipientId
                "\"DATA\" TEXT," + // 3: data
                "\"TITLE\" TEXT," + // 4: title
                "\"MESSAGE\" TEXT," + // 5: message
                "\"READ\" INTEGER NOT NULL ," + // 6: read
                "\"STATUS\" TEXT," + // 7: status
                "\"CREATED_AT\" INTEGER," + // 8: createdAt
                "\"EXPIRES_AT\" INTEGER);"); // 9: expiresAt
    }

    /**
     * Fills an insert or update statement from the entity. The base class calls the overload that
     * matches its statement type, so this one and the SQLiteStatement one must bind the same
     * values at the same indices.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Notification entity) {
        // Clearing first resets every parameter to NULL. Null fields below are skipped rather than
        // bound, so without this a reused statement would keep the previous entity's values in
        // those columns.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String senderId = entity.getSenderId();
        if (senderId != null) {
            stmt.bindString(2, senderId);
        }

        String recipientId = entity.getRecipientId();
        if (recipientId != null) {
            stmt.bindString(3, recipientId);
        }

        Map<String, Object> data = entity.getData();
        if (data != null) {
            // A null map leaves DATA NULL; a non-null map is stored as whatever string the
            // converter returns for it.
            stmt.bindString(4, dataConverter.convertToDatabaseValue(data));
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(5, title);
        }

        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(6, message);
        }
        stmt.bindLong(7, entity.isRead() ? 1L : 0L);

        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(8, status);
        }

        java.util.Date createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            // Stored as epoch milliseconds: a Date whose getTime() is 1500 is written as 1500 and
            // read back as new Date(1500).
            stmt.bindLong(9, createdAt.getTime());
        }

        java.util.Date expiresAt = entity.getExpiresAt();
        if (expiresAt != null) {
            stmt.bindLong(10, expiresAt.getTime());
        }
    }

    /**
     * Uses the same bindings as the DatabaseStatement overload, for the base class's Android
     * SQLiteStatement path; any column change has to be made in both.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Notification entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String senderId = entity.getSenderId();
        if (senderId != null) {
            stmt.bindString(2, senderId);
        }

        String recipientId = entity.getRecipientId();
        if (recipientId != null) {
            stmt.bindString(3, recipientId);
        }

        Map<String, Object> data = entity.getData();
        if (data != null) {
            stmt.bindString(4, dataConverter.convertToDatabaseValue(data));
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(5, title);
        }

        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(6, message);
        }
        stmt.bindLong(7, entity.isRead() ? 1L : 0L);

        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(8, status);
        }

        java.util.Date createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            stmt.bindLong(9, createdAt.getTime());
        }

        java.util.Date expiresAt = entity.getExpiresAt();
        if (expiresAt != null) {
            stmt.bindLong(10, expiresAt.getTime());
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Notification readEntity(Cursor cursor, int offset) {
        // Builds a new entity from the columns starting at offset, so this table's columns can
        // follow others in a joined query. With offset 4, id comes from column 4 and data from
        // column 7. Each nullable column is checked with isNull, so NULL becomes null.
        Notification entity = new Notification(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // senderId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // recipientId
                cursor.isNull(offset + 3) ? null : dataConverter.convertToEntityProperty(cursor.getString(offset + 3)), // data
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // title
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // message
                cursor.getShort(offset + 6) != 0, // read
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // status
                cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)), // createdAt
                cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)) // expiresAt
        );
        return entity;
    }

    /**
     * Overwrites an existing entity in place, using the same column layout as the constructor form
     * and setting every field including the id, so both reads must change together.
     */
    @Override
    public void readEntity(Cursor cursor, Notification entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSenderId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setRecipientId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setData(cursor.isNull(offset + 3) ? null : dataConverter.convertToEntityProperty(cursor.getString(offset + 3)));
        entity.setTitle(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMessage(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setRead(cursor.getShort(offset + 6) != 0);
        entity.setStatus(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCreatedAt(cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)));
        entity.setExpiresAt(cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)));
    }

    @Override
    protected final Long updateKeyAfterInsert(Notification entity, long rowId) {
        // _id is an INTEGER PRIMARY KEY and so is the SQLite rowid. The rowId returned by the
        // insert is therefore the new key, and writing it back lets later updates and deletes find
        // the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Notification entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Notification entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
