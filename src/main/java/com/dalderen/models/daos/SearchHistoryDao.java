/*
 * Persists SearchHistory rows in the SEARCH_HISTORY table through greenDAO's AbstractDao
 * callbacks; each row holds a search term, an optional user email and a creation time. Its four
 * columns keep one order across Properties, createTable, the 1-based bind indices and the cursor
 * offsets. searchTerm is the only NOT NULL value besides the _id, which AUTOINCREMENT assigns when
 * none is bound.
 */
package com.dalderen.models.daos;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dalderen.chat.model.SearchHistory;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Maps SearchHistory to the SEARCH_HISTORY table.
 */
public class SearchHistoryDao extends AbstractDao<SearchHistory, Long> {

    public static final String TABLENAME = "SEARCH_HISTORY";

    /**
     * Properties of entity SearchHistory.<br/>
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property SearchTerm = new Property(1, String.class, "searchTerm", false, "SEARCH_TERM");
        public final static Property UserEmail = new Property(2, String.class, "userEmail", false, "USER_EMAIL");
        public final static Property CreatedAt = new Property(3, java.util.Date.class, "createdAt", false, "CREATED_AT");
    }

    public SearchHistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Passing true adds IF NOT EXISTS, so the call does nothing on an existing table; SEARCH_TERM
     * is declared NOT NULL.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"SEARCH_HISTORY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"SEARCH_TERM\" TEXT NOT NULL ," + // 1: searchTerm
                "\"USER_EMAIL\" TEXT," + // 2: userEmail
                "\"CREATED_AT\" INTEGER);"); // 3: createdAt
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SearchHistory entity) {
        // Resets every parameter to NULL first, because the nullable fields below are skipped, not
        // bound, when they are null.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Bound with no null check, so searchTerm must be non-null before an insert or update,
        // matching the NOT NULL column.
        stmt.bindString(2, entity.getSearchTerm());

        String userEmail = entity.getUserEmail();
        if (userEmail != null) {
            stmt.bindString(3, userEmail);
        }

        java.util.Date createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            // createdAt goes in as epoch milliseconds: a getTime() of 1000 is stored as 1000 and
            // read back as new Date(1000).
            stmt.bindLong(4, createdAt.getTime());
        }
    }

    /**
     * Android SQLiteStatement counterpart of the method above; the base class chooses by statement
     * type, so both need the same bindings.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, SearchHistory entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getSearchTerm());

        String userEmail = entity.getUserEmail();
        if (userEmail != null) {
            stmt.bindString(3, userEmail);
        }

        java.util.Date createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            stmt.bindLong(4, createdAt.getTime());
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public SearchHistory readEntity(Cursor cursor, int offset) {
        // Reads four columns from offset onward. searchTerm is taken without an isNull check
        // because its column is NOT NULL, while userEmail and createdAt turn NULL into null.
        SearchHistory entity = new SearchHistory(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getString(offset + 1), // searchTerm
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // userEmail
                cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)) // createdAt
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, SearchHistory entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSearchTerm(cursor.getString(offset + 1));
        entity.setUserEmail(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCreatedAt(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
    }

    @Override
    protected final Long updateKeyAfterInsert(SearchHistory entity, long rowId) {
        // _id is the rowid alias, so the rowId from the insert is the new key and is written back
        // to the entity.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(SearchHistory entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(SearchHistory entity) {
        // Needs a non-null entity; returns false until an id is assigned.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
