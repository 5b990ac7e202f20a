/*
 * Maps Comment objects to rows of the comments SQLite table and back, as a greenDAO AbstractDao
 * keyed by a Long row id. The property ordinals, the createTable column order, the 1-based bind
 * indexes in both bindValues overloads and the offset-based cursor reads all follow one 18-column
 * order and must change together. AUTHOR, AUTHOR_ID and COMMENT are NOT NULL text columns, and
 * they are bound and read with no null handling, so a Comment must carry all three before it is
 * saved. Replies point at their parent through PARENT_COMMENT_ID and at a testimony through
 * TESTIMONY_ID, which are plain integers with no foreign-key constraint in the table.
 */
package com.dalderen.models.daos;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dalderen.chat.model.Comment;

import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.Property;

import java.util.Date;

/**
 * DAO for table "comments".
*/
public class CommentDao extends org.greenrobot.greendao.AbstractDao<Comment, Long> {

    /**
     * createTable repeats this name as a literal, so the two must stay identical.
     */
    public static final String TABLENAME = "comments";

    /**
     * Properties of entity Comment.
     */
    public static class Properties {
        /**
         * The ordinal argument is the cursor offset used by readEntity, and the bind index is one
         * higher. Id is the sole primary key, stored in _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Author = new Property(1, String.class, "author", false, "AUTHOR");
        /**
         * This property is named authorUsername, but bindValues and readEntity move it through
         * getAuthorName and setAuthorName.
         */
        public final static Property AuthorUsername = new Property(2, String.class, "authorUsername", false, "AUTHOR_USERNAME");
        public final static Property AuthorId = new Property(3, String.class, "authorId", false, "AUTHOR_ID");
        public final static Property AuthorProfilePic = new Property(4, String.class, "authorProfilePic", false, "AUTHOR_PROFILE_PIC");
        /**
         * Primitive long counters live in INTEGER NOT NULL columns and are always bound, so they
         * never read back as null.
         */
        public final static Property ReactionCount = new Property(5, long.class, "reactionCount", false, "REACTION_COUNT");
        public final static Property RepliesCount = new Property(6, long.class, "repliesCount", false, "REPLIES_COUNT");
        public final static Property Comment = new Property(7, String.class, "comment", false, "COMMENT");
        public final static Property CreatedAt = new Property(8, java.util.Date.class, "createdAt", false, "CREATED_AT");
        public final static Property UpdatedAt = new Property(9, java.util.Date.class, "updatedAt", false, "UPDATED_AT");
        /**
         * Flags are stored as INTEGER 0 or 1 and restored as true for any non-zero value.
         */
        public final static Property SyncOnline = new Property(10, boolean.class, "syncOnline", false, "SYNC_ONLINE");
        public final static Property IsReply = new Property(11, boolean.class, "isReply", false, "IS_REPLY");
        /**
         * A primitive long, so every row holds a value here, including rows whose isReply flag is
         * 0.
         */
        public final static Property ParentCommentId = new Property(12, long.class, "parentCommentId", false, "PARENT_COMMENT_ID");
        public final static Property TestimonyId = new Property(13, long.class, "testimonyId", false, "TESTIMONY_ID");
        public final static Property ReplyTargetUserName = new Property(14, String.class, "replyTargetUserName", false, "REPLY_TARGET_USER_NAME");
        public final static Property ReplyTargetUserId = new Property(15, String.class, "replyTargetUserId", false, "REPLY_TARGET_USER_ID");
        public final static Property Reaction = new Property(16, String.class, "reaction", false, "REACTION");
        /**
         * CLOUD_ID carries no UNIQUE constraint, so several rows may hold the same value.
         */
        public final static Property CloudId = new Property(17, String.class, "cloudId", false, "CLOUD_ID");
    }


    /**
     * The config supplies table metadata and the database handle. The session connects this DAO to
     * its sibling DAOs.
     */
    public CommentDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // When ifNotExists is true, an existing table is left alone. When it is false, SQLite
        // raises an error if the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The NOT NULL columns correspond exactly to the fields that bindValues binds without a
        // null check. AUTOINCREMENT stops deleted ids from being reused.
        db.execSQL("CREATE TABLE " + constraint + "\"comments\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"AUTHOR\" TEXT NOT NULL ," + // 1: author
                "\"AUTHOR_USERNAME\" TEXT," + // 2: authorUsername
                "\"AUTHOR_ID\" TEXT NOT NULL ," + // 3: authorId
                "\"AUTHOR_PROFILE_PIC\" TEXT," + // 4: authorProfilePic
                "\"REACTION_COUNT\" INTEGER NOT NULL ," + // 5: reactionCount
                "\"REPLIES_COUNT\" INTEGER NOT NULL ," + // 6: repliesCount
                "\"COMMENT\" TEXT NOT NULL ," + // 7: comment
                "\"CREATED_AT\" INTEGER," + // 8: createdAt
                "\"UPDATED_AT\" INTEGER," + // 9: updatedAt
                "\"SYNC_ONLINE\" INTEGER NOT NULL ," + // 10: syncOnline
                "\"IS_REPLY\" INTEGER NOT NULL ," + // 11: isReply
                "\"PARENT_COMMENT_ID\" INTEGER NOT NULL ," + // 12: parentCommentId
                "\"TESTIMONY_ID\" INTEGER NOT NULL ," + // 13: testimonyId
                "\"REPLY_TARGET_USER_NAME\" TEXT," + // 14: replyTargetUserName
                "\"REPLY_TARGET_USER_ID\" TEXT," + // 15: replyTargetUserId
                "\"REACTION\" TEXT," + // 16: reaction
                "\"CLOUD_ID\" TEXT);"); // 17: cloudId
    }

    /** Binds the entity's columns to a platform statement. */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Comment entity) {
        // Clearing ensures that an unbound nullable field becomes NULL. Without it, the value
        // bound for the previous entity on this reused statement would be kept.
        stmt.clearBindings();
 
        // A null id leaves _id unbound, so SQLite picks the next row id. updateKeyAfterInsert then
        // stores that id on the entity.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // The author is bound with no null check, so it must be non-null. Android's bindString
        // throws IllegalArgumentException for null, and the column is NOT NULL anyway.
        stmt.bindString(2, entity.getAuthor());
 
        String authorUsername = entity.getAuthorName();
        if (authorUsername != null) {
            stmt.bindString(3, authorUsername);
        }
        stmt.bindString(4, entity.getAuthorId());
 
        String authorProfilePic = entity.getAuthorProfilePic();
        if (authorProfilePic != null) {
            stmt.bindString(5, authorProfilePic);
        }
        // The counters are bound as given, and the table places no range check on them.
        stmt.bindLong(6, entity.getReactionCount());
        stmt.bindLong(7, entity.getRepliesCount());
        stmt.bindString(8, entity.getComment());
 
        // Example: a createdAt of 2000 ms after the epoch is stored as 2000. A null createdAt
        // leaves the column NULL.
        Date createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            stmt.bindLong(9, createdAt.getTime());
        }
 
        Date updatedAt = entity.getUpdatedAt();
        if (updatedAt != null) {
            stmt.bindLong(10, updatedAt.getTime());
        }
        stmt.bindLong(11, entity.isSyncOnline() ? 1L: 0L);
        // The isReply getter is bound as 1 for true and 0 for false in the IS_REPLY column.
        stmt.bindLong(12, entity.isReply() ? 1L: 0L);
        // Both ids are primitives and are always bound. No check links them to existing rows.
        stmt.bindLong(13, entity.getParentCommentId());
        stmt.bindLong(14, entity.getTestimonyId());
 
        String replyTargetUserName = entity.getReplyTargetUserName();
        if (replyTargetUserName != null) {
            stmt.bindString(15, replyTargetUserName);
        }
 
        String replyTargetUserId = entity.getReplyTargetUserId();
        if (replyTargetUserId != null) {
            stmt.bindString(16, replyTargetUserId);
        }
 
        String reaction = entity.getReaction();
        if (reaction != null) {
            stmt.bindString(17, reaction);
        }
 
        // CLOUD_ID is the last column, at bind index 18.
        String cloudId = entity.getCloudId();
        if (cloudId != null) {
            stmt.bindString(18, cloudId);
        }
    }

    /** Binds the entity's columns to a library statement. */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Comment entity) {
        // This overload mirrors the SQLiteStatement one index for index, with the same non-null
        // requirement for author, authorId and comment. Any change must be applied to both.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getAuthor());
 
        String authorUsername = entity.getAuthorName();
        if (authorUsername != null) {
            stmt.bindString(3, authorUsername);
        }
        stmt.bindString(4, entity.getAuthorId());
 
        String authorProfilePic = entity.getAuthorProfilePic();
        if (authorProfilePic != null) {
            stmt.bindString(5, authorProfilePic);
        }
        stmt.bindLong(6, entity.getReactionCount());
        stmt.bindLong(7, entity.getRepliesCount());
        stmt.bindString(8, entity.getComment());
 
        Date createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            stmt.bindLong(9, createdAt.getTime());
        }
 
        Date updatedAt = entity.getUpdatedAt();
        if (updatedAt != null) {
            stmt.bindLong(10, updatedAt.getTime());
        }
        stmt.bindLong(11, entity.isSyncOnline() ? 1L: 0L);
        stmt.bindLong(12, entity.isReply() ? 1L: 0L);
        stmt.bindLong(13, entity.getParentCommentId());
        stmt.bindLong(14, entity.getTestimonyId());
 
        String replyTargetUserName = entity.getReplyTargetUserName();
        if (replyTargetUserName != null) {
            stmt.bindString(15, replyTargetUserName);
        }
 
        String replyTargetUserId = entity.getReplyTargetUserId();
        if (replyTargetUserId != null) {
            stmt.bindString(16, replyTargetUserId);
        }
 
        String reaction = entity.getReaction();
        if (reaction != null) {
            stmt.bindString(17, reaction);
        }
 
        String cloudId = entity.getCloudId();
        if (cloudId != null) {
            stmt.bindString(18, cloudId);
        }
    }

    /** Reads the primary key from the cursor row. */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Offset + 0 is _id. A NULL there produces a null key, not 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** Builds an entity from the cursor row. */
    @Override
    public Comment readEntity(Cursor cursor, int offset) {
        // offset is where this table's columns start in the cursor row. For example, offset 0
        // reads id from column 0 and cloudId from column 17. Arguments follow the Comment
        // constructor's parameter order, and NOT NULL text columns are read without an isNull
        // check.
        Comment entity = new Comment(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // author
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // authorUsername
            cursor.getString(offset + 3), // authorId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // authorProfilePic
            cursor.getLong(offset + 5), // reactionCount
            cursor.getLong(offset + 6), // repliesCount
            cursor.getString(offset + 7), // comment
            cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)), // createdAt
            cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)), // updatedAt
            cursor.getShort(offset + 10) != 0, // syncOnline
            cursor.getShort(offset + 11) != 0, // isReply
            cursor.getLong(offset + 12), // parentCommentId
            cursor.getLong(offset + 13), // testimonyId
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // replyTargetUserName
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // replyTargetUserId
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // reaction
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17) // cloudId
        );
        return entity;
    }

    /**
     * Overwrites every field of an existing entity from the row at offset, id included, so the
     * object ends up matching the row exactly.
     */
    @Override
    public void readEntity(Cursor cursor, Comment entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAuthor(cursor.getString(offset + 1));
        // The authorUsername column is written back through setAuthorName, matching the getter
        // used when binding.
        entity.setAuthorName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAuthorId(cursor.getString(offset + 3));
        entity.setAuthorProfilePic(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setReactionCount(cursor.getLong(offset + 5));
        entity.setRepliesCount(cursor.getLong(offset + 6));
        entity.setComment(cursor.getString(offset + 7));
        // A NULL timestamp stays null instead of becoming a Date at the epoch.
        entity.setCreatedAt(cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)));
        entity.setUpdatedAt(cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)));
        entity.setSyncOnline(cursor.getShort(offset + 10) != 0);
        entity.setReply(cursor.getShort(offset + 11) != 0);
        entity.setParentCommentId(cursor.getLong(offset + 12));
        entity.setTestimonyId(cursor.getLong(offset + 13));
        entity.setReplyTargetUserName(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setReplyTargetUserId(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setReaction(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setCloudId(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
    }
    
    /** Stores the generated row id on the entity after an insert. */
    @Override
    protected final Long updateKeyAfterInsert(Comment entity, long rowId) {
        // The row id assigned by SQLite becomes both the entity's id and the returned key, so
        // later updates and deletes target this row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** Returns the entity's primary key, or null for a null entity. */
    @Override
    public Long getKey(Comment entity) {
        // A null entity returns a null key rather than throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** Tells whether the entity has a primary key. */
    @Override
    public boolean hasKey(Comment entity) {
        // This method has no null guard, unlike getKey, so a null entity throws
        // NullPointerException.
        return entity.getId() != null;
    }

    /** Entities of this table can be updated. */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true permits updates of existing comment rows through this DAO.
        return true;
    }
    
}
