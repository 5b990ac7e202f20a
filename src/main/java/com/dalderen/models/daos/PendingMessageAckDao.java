/*
 * Persists OutgoingRequest objects as rows of the PENDING_MESSAGE_ACK table through greenDAO's
 * AbstractDao, which calls these overrides to bind, read and key them. The entity's targetId and
 * content fields are stored in the columns MESSAGE_ID and ACK_TYPE, both NOT NULL, while status
 * and createdAt may be NULL. Column positions follow one order across Properties, createTable, the
 * bind indices (ordinal plus one) and the cursor offsets (offset plus ordinal).
 */
package com.dalderen.models.daos;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dalderen.chat.model.OutgoingRequest;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Maps the acks waiting to be sent to the PENDING_MESSAGE_ACK table: the message id is the request's target and the ack type its content.
 */
public class PendingMessageAckDao extends AbstractDao<OutgoingRequest, Long> {

    public static final String TABLENAME = "PENDING_MESSAGE_ACK";

    /**
     * Properties of entity OutgoingRequest.<br/>
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Field and column names differ here: queries on MessageId address the targetId field, and
         * AckType below addresses content.
         */
        public final static Property MessageId = new Property(1, String.class, "targetId", false, "MESSAGE_ID");
        public final static Property Status = new Property(2, String.class, "status", false, "STATUS");
        public final static Property AckType = new Property(3, String.class, "content", false, "ACK_TYPE");
        public final static Property CreatedAt = new Property(4, java.util.Date.class, "createdAt", false, "CREATED_AT");
    }

    public PendingMessageAckDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // MESSAGE_ID and ACK_TYPE are NOT NULL, so SQLite rejects a row missing either one; _id
        // comes from AUTOINCREMENT when it is not bound.
        db.execSQL("CREATE TABLE " + constraint + "\"PENDING_MESSAGE_ACK\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"MESSAGE_ID\" TEXT NOT NULL ," + // 1: targetId
                "\"STATUS\" TEXT," + // 2: status
                "\"ACK_TYPE\" TEXT NOT NULL ," + // 3: content
                "\"CREATED_AT\" INTEGER);"); // 4: createdAt
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, OutgoingRequest entity) {
        // Resets all parameters to NULL, so the nullable fields that are skipped do not carry
        // values from the previous entity bound to a reused statement.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Bound without a null check, so targetId must be set before an insert or update; the
        // column allows no NULL.
        stmt.bindString(2, entity.getTargetId());

        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(3, status);
        }
        // content is also bound unconditionally and must likewise be non-null.
        stmt.bindString(4, entity.getContent());

        java.util.Date createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            stmt.bindLong(5, createdAt.getTime());
        }
    }

    /**
     * Counterpart of the DatabaseStatement overload for the Android SQLiteStatement path; keep the
     * two in step.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, OutgoingRequest entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getTargetId());

        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(3, status);
        }
        stmt.bindString(4, entity.getContent());

        java.util.Date createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            stmt.bindLong(5, createdAt.getTime());
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public OutgoingRequest readEntity(Cursor cursor, int offset) {
        // targetId and content are read with no isNull check, relying on their NOT NULL columns;
        // status and createdAt map NULL to null.
        OutgoingRequest entity = new OutgoingRequest(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getString(offset + 1), // targetId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // status
                cursor.getString(offset + 3), // content
                cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)) // createdAt
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, OutgoingRequest entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTargetId(cursor.getString(offset + 1));
        entity.setStatus(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setContent(cursor.getString(offset + 3));
        entity.setCreatedAt(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
    }

    @Override
    protected final Long updateKeyAfterInsert(OutgoingRequest entity, long rowId) {
        // _id is the rowid alias, so the insert's rowId is the key; setting it on the entity makes
        // later updates target this row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(OutgoingRequest entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(OutgoingRequest entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
