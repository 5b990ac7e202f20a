/*
 * Persists Post objects in the POST table through greenDAO's AbstractDao, whose base methods call
 * these overrides to bind statements, read cursor rows and manage the key. Seventeen columns share
 * one order across Properties, createTable, the bind indices (ordinal plus one) and the cursor
 * offsets (offset plus ordinal), so a column change has to touch all of them. Each of the two
 * string lists goes through its own ListConverter, dates travel as epoch milliseconds, and the six
 * primitive fields are bound on every call into NOT NULL columns.
 */
package com.dalderen.models.daos;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dalderen.chat.model.Post;
import com.dalderen.helpers.ListConverter;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Maps Post to the POST table; the image urls and their file types are kept as comma-joined lists.
 */
public class PostDao extends AbstractDao<Post, Long> {

    public static final String TABLENAME = "POST";

    /**
     * Properties of entity Post.<br/>
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Content = new Property(1, String.class, "content", false, "CONTENT");
        public final static Property Read = new Property(2, boolean.class, "read", false, "READ");
        public final static Property Reaction = new Property(3, String.class, "reaction", false, "REACTION");
        /**
         * commentCount and reactionCount are primitive longs, so they are always written and a row
         * never holds NULL for them.
         */
        public final static Property CommentCount = new Property(4, long.class, "commentCount", false, "COMMENT_COUNT");
        public final static Property ReactionCount = new Property(5, long.class, "reactionCount", false, "REACTION_COUNT");
        public final static Property CreatedAt = new Property(6, java.util.Date.class, "createdAt", false, "CREATED_AT");
        /**
         * CLOUD_ID is UNIQUE in createTable: inserting a second row with the same non-null cloudId
         * fails, while any number of rows may leave it NULL.
         */
        public final static Property CloudId = new Property(7, String.class, "cloudId", false, "CLOUD_ID");
        public final static Property Author = new Property(8, String.class, "author", false, "AUTHOR");
        public final static Property AuthorId = new Property(9, String.class, "authorId", false, "AUTHOR_ID");
        /**
         * The property name and the field differ: AuthorUsername queries the authorName field.
         */
        public final static Property AuthorUsername = new Property(10, String.class, "authorName", false, "AUTHOR_USERNAME");
        public final static Property AuthorProfilePic = new Property(11, String.class, "authorProfilePic", false, "AUTHOR_PROFILE_PIC");
        public final static Property PostImages = new Property(12, String.class, "postImages", false, "POST_IMAGES");
        /**
         * PostFileTypes is the property for the tags field, stored in POST_FILE_TYPES; queries
         * must use this name, not tags.
         */
        public final static Property PostFileTypes = new Property(13, String.class, "tags", false, "POST_FILE_TYPES");
        public final static Property ServerSync = new Property(14, boolean.class, "serverSync", false, "SERVER_SYNC");
        /**
         * Stored as INTEGER and read back with getInt, so it round-trips as a Java int.
         */
        public final static Property ServerSyncAttemptCount = new Property(15, int.class, "serverSyncAttemptCount", false, "SERVER_SYNC_ATTEMPT_COUNT");
        public final static Property PostReference = new Property(16, long.class, "postReference", false, "POST_REFERENCE");
    }

    /**
     * Two separate converters, one per list field; each writes its list as a string and rebuilds
     * the list when a row is read.
     */
    private final ListConverter postImagesConverter = new ListConverter();
    private final ListConverter tagsConverter = new ListConverter();

    public PostDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * With ifNotExists true, IF NOT EXISTS is spliced in, so the call does nothing on an existing
     * table; with false, it fails if POST already exists.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The six primitive-backed columns are NOT NULL because bindValues binds them on every
        // call; the other columns take NULL when a field is unset.
        db.execSQL("CREATE TABLE " + constraint + "\"POST\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"CONTENT\" TEXT," + // 1: content
                "\"READ\" INTEGER NOT NULL ," + // 2: read
                "\"REACTION\" TEXT," + // 3: reaction
                "\"COMMENT_COUNT\" INTEGER NOT NULL ," + // 4: commentCount
                "\"REACTION_COUNT\" INTEGER NOT NULL ," + // 5: reactionCount
                "\"CREATED_AT\" INTEGER," + // 6: createdAt
                "\"CLOUD_ID\" TEXT UNIQUE ," + // 7: cloudId
                "\"AUTHOR\" TEXT," + // 8: author
                "\"AUTHOR_ID\" TEXT," + // 9: authorId
                "\"AUTHOR_USERNAME\" TEXT," + // 10: authorName
                "\"AUTHOR_PROFILE_PIC\" TEXT," + // 11: authorProfilePic
                "\"POST_IMAGES\" TEXT," + // 12: postImages
                "\"POST_FILE_TYPES\" TEXT," + // 13: tags
                "\"SERVER_SYNC\" INTEGER NOT NULL ," + // 14: serverSync
                "\"SERVER_SYNC_ATTEMPT_COUNT\" INTEGER NOT NULL ," + // 15: serverSyncAttemptCount
                "\"POST_REFERENCE\" INTEGER NOT NULL);"); // 16: postReference
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Post entity) {
        // Starts from all-NULL parameters, so each nullable field skipped below is stored as NULL
        // rather than the value left by the previous entity.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Left unbound when null, so AUTOINCREMENT assigns the key on insert.
            stmt.bindLong(1, id);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(2, content);
        }
        // read becomes 1 for true and 0 for false; the column is NOT NULL, so it is bound
        // unconditionally.
        stmt.bindLong(3, entity.isRead() ? 1L : 0L);

        String reaction = entity.getReaction();
        if (reaction != null) {
            stmt.bindString(4, reaction);
        }
        stmt.bindLong(5, entity.getCommentCount());
        stmt.bindLong(6, entity.getReactionCount());

        java.util.Date createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            // Milliseconds since the epoch from Date.getTime(): a Date with getTime() 2500 is
            // stored as 2500.
            stmt.bindLong(7, createdAt.getTime());
        }

        String cloudId = entity.getCloudId();
        if (cloudId != null) {
            stmt.bindString(8, cloudId);
        }

        String author = entity.getAuthor();
        if (author != null) {
            stmt.bindString(9, author);
        }

        String authorId = entity.getAuthorId();
        if (authorId != null) {
            stmt.bindString(10, authorId);
        }

        String authorName = entity.getAuthorName();
        if (authorName != null) {
            stmt.bindString(11, authorName);
        }

        String authorProfilePic = entity.getAuthorProfilePic();
        if (authorProfilePic != null) {
            stmt.bindString(12, authorProfilePic);
        }

        List<String> postImages = entity.getPostImages();
        if (postImages != null) {
            // A null list leaves the column NULL, which reads back as a null list; a non-null list
            // is written as the converter's string.
            stmt.bindString(13, postImagesConverter.convertToDatabaseValue(postImages));
        }

        List<String> tags = entity.getTags();
        if (tags != null) {
            stmt.bindString(14, tagsConverter.convertToDatabaseValue(tags));
        }
        // From here on every value is primitive and bound each time: serverSync as 1 or 0, then
        // the attempt count and the post reference as integers.
        stmt.bindLong(15, entity.isServerSync() ? 1L : 0L);
        stmt.bindLong(16, entity.getServerSyncAttemptCount());
        stmt.bindLong(17, entity.getPostReference());
    }

    /**
     * The same 17 bindings for the Android SQLiteStatement path. The base class picks the overload
     * by statement type, so edits go into both.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Post entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(2, content);
        }
        stmt.bindLong(3, entity.isRead() ? 1L : 0L);

        String reaction = entity.getReaction();
        if (reaction != null) {
            stmt.bindString(4, reaction);
        }
        stmt.bindLong(5, entity.getCommentCount());
        stmt.bindLong(6, entity.getReactionCount());

        java.util.Date createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            stmt.bindLong(7, createdAt.getTime());
        }

        String cloudId = entity.getCloudId();
        if (cloudId != null) {
            stmt.bindString(8, cloudId);
        }

        String author = entity.getAuthor();
        if (author != null) {
            stmt.bindString(9, author);
        }

        String authorId = entity.getAuthorId();
        if (authorId != null) {
            stmt.bindString(10, authorId);
        }

        String authorName = entity.getAuthorName();
        if (authorName != null) {
            stmt.bindString(11, authorName);
        }

        String authorProfilePic = entity.getAuthorProfilePic();
        if (authorProfilePic != null) {
            stmt.bindString(12, authorProfilePic);
        }

        List<String> postImages = entity.getPostImages();
        if (postImages != null) {
            stmt.bindString(13, postImagesConverter.convertToDatabaseValue(postImages));
        }

        List<String> tags = entity.getTags();
        if (tags != null) {
            stmt.bindString(14, tagsConverter.convertToDatabaseValue(tags));
        }
        stmt.bindLong(15, entity.isServerSync() ? 1L : 0L);
        stmt.bindLong(16, entity.getServerSyncAttemptCount());
        stmt.bindLong(17, entity.getPostReference());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from the first column of this entity's slice of the cursor; NULL yields
        // null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Post readEntity(Cursor cursor, int offset) {
        // Builds a Post from 17 consecutive columns starting at offset, so the same method serves
        // a plain query (offset 0) and a joined one; with offset 10, cloudId comes from column 17.
        // NOT NULL primitive columns are read directly; the others are checked with isNull first.
        Post entity = new Post(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // content
                cursor.getShort(offset + 2) != 0, // read
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // reaction
                cursor.getLong(offset + 4), // commentCount
                cursor.getLong(offset + 5), // reactionCount
                cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)), // createdAt
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // cloudId
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // author
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // authorId
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // authorName
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // authorProfilePic
                cursor.isNull(offset + 12) ? null : postImagesConverter.convertToEntityProperty(cursor.getString(offset + 12)), // postImages
                cursor.isNull(offset + 13) ? null : tagsConverter.convertToEntityProperty(cursor.getString(offset + 13)), // tags
                cursor.getShort(offset + 14) != 0, // serverSync
                cursor.getInt(offset + 15), // serverSyncAttemptCount
                cursor.getLong(offset + 16) // postReference
        );
        return entity;
    }

    /**
     * Overwrites every field of an existing Post from the row, in the same column order as the
     * constructor form.
     */
    @Override
    public void readEntity(Cursor cursor, Post entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setContent(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setRead(cursor.getShort(offset + 2) != 0);
        entity.setReaction(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCommentCount(cursor.getLong(offset + 4));
        entity.setReactionCount(cursor.getLong(offset + 5));
        entity.setCreatedAt(cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)));
        entity.setCloudId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setAuthor(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setAuthorId(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setAuthorName(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setAuthorProfilePic(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setPostImages(cursor.isNull(offset + 12) ? null : postImagesConverter.convertToEntityProperty(cursor.getString(offset + 12)));
        entity.setTags(cursor.isNull(offset + 13) ? null : tagsConverter.convertToEntityProperty(cursor.getString(offset + 13)));
        entity.setServerSync(cursor.getShort(offset + 14) != 0);
        entity.setServerSyncAttemptCount(cursor.getInt(offset + 15));
        entity.setPostReference(cursor.getLong(offset + 16));
    }

    @Override
    protected final Long updateKeyAfterInsert(Post entity, long rowId) {
        // The _id column is the rowid, so the rowId SQLite returns for the insert becomes the
        // entity's id and ties it to its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Post entity) {
        // A null entity gives a null key instead of an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Post entity) {
        // Requires a non-null entity; returns false until an id is set, for example by
        // updateKeyAfterInsert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
