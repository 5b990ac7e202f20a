/*
 * Maps the User entity to the USER table. createTable defines eleven columns. The two bindValues
 * overloads write an entity into a statement by 1-based position, and the readEntity methods read
 * it back from a cursor by 0-based offset. Column order must match across the table definition,
 * the bind positions, the cursor offsets and the Properties ordinals; changing one without the
 * others shifts every later field.
 */
package com.dalderen.models.daos;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dalderen.chat.model.User;

import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.Property;

public class UserDao extends org.greenrobot.greendao.AbstractDao<User, Long> {

    public static final String TABLENAME = "USER";

    public UserDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // When ifNotExists is true this becomes CREATE TABLE IF NOT EXISTS and does nothing if the
        // table exists; when it is false the statement fails if the table is already there.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // EMAIL is UNIQUE, so inserting a second user with the same email fails with a constraint
        // error. UUID, NAME and EMAIL are NOT NULL, so their getters must not return null when an
        // entity is written.
        db.execSQL("CREATE TABLE " + constraint + "\"USER\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"UUID\" TEXT NOT NULL ," + // 1: uuid
                "\"NAME\" TEXT NOT NULL ," + // 2: name
                "\"EMAIL\" TEXT NOT NULL UNIQUE ," + // 3: email
                "\"BIO\" TEXT," + // 4: bio
                "\"USERNAME\" TEXT," + // 5: username
                "\"LOCATION\" TEXT," + // 6: location
                "\"PHOTO_URL\" TEXT," + // 7: photoUrl
                "\"FOLLOWER_COUNT\" INTEGER NOT NULL ," + // 8: followerCount
                "\"FOLLOWING_COUNT\" INTEGER NOT NULL ," + // 9: followingCount
                "\"CREATED_AT\" INTEGER);"); // 10: createdAt
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, User entity) {
        // Clearing first makes every nullable field skipped below bind as NULL instead of keeping
        // a value left from an earlier entity on the same statement.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves position 1 unbound, so it is NULL and AUTOINCREMENT assigns the key on
        // insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getUuid());
        stmt.bindString(3, entity.getName());
        stmt.bindString(4, entity.getEmail());

        String bio = entity.getBio();
        if (bio != null) {
            stmt.bindString(5, bio);
        }

        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(6, username);
        }

        String location = entity.getLocation();
        if (location != null) {
            stmt.bindString(7, location);
        }

        String photoUrl = entity.getPhotoUrl();
        if (photoUrl != null) {
            stmt.bindString(8, photoUrl);
        }
        stmt.bindLong(9, entity.getFollowerCount());
        stmt.bindLong(10, entity.getFollowingCount());

        java.util.Date createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            // Stored as milliseconds since the epoch: a Date 1500 ms after the epoch is written as
            // 1500 and read back as new Date(1500).
            stmt.bindLong(11, createdAt.getTime());
        }
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, User entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getUuid());
        stmt.bindString(3, entity.getName());
        stmt.bindString(4, entity.getEmail());

        String bio = entity.getBio();
        if (bio != null) {
            stmt.bindString(5, bio);
        }

        String Username = entity.getUsername();
        if (Username != null) {
            stmt.bindString(6, Username);
        }

        String location = entity.getLocation();
        if (location != null) {
            stmt.bindString(7, location);
        }

        String photoExtension = entity.getPhotoUrl();
        if (photoExtension != null) {
            stmt.bindString(8, photoExtension);
        }
        stmt.bindLong(9,entity.getFollowerCount());
        stmt.bindLong(10,entity.getFollowingCount());

        java.util.Date createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            stmt.bindLong(11, createdAt.getTime());
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row, and _id comes first; a
        // NULL _id gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public User readEntity(Cursor cursor, int offset) {
        // Builds a new User in column order. The NOT NULL text columns and the two counts are read
        // without a null check, while each nullable column maps NULL to null.
        User entity = new User(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getString(offset + 1), // uuid
                cursor.getString(offset + 2), // name
                cursor.getString(offset + 3), // email
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // bio
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // username
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // location
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // photoUrl
                cursor.getLong(offset + 8), // Followercount
                cursor.getLong(offset + 9), // Followingcount
                cursor.isNull(offset + 10) ? null : new java.util.Date(cursor.getLong(offset + 10)) // createdAt
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, User entity, int offset) {
        // Overwrites every field of the given User, and sets optional fields back to null when
        // their column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUuid(cursor.getString(offset + 1));
        entity.setName(cursor.getString(offset + 2));
        entity.setEmail(cursor.getString(offset + 3));
        entity.setBio(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUsername(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setLocation(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPhotoUrl(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setFollowerCount(cursor.getLong(offset + 8));
        entity.setFollowingCount(cursor.getLong(offset + 9));
        entity.setCreatedAt(cursor.isNull(offset + 10) ? null : new java.util.Date(cursor.getLong(offset + 10)));
    }

    @Override
    public Long getKey(User entity) {
        // A null entity gives a null key rather than an exception, unlike hasKey below, which
        // dereferences the entity directly.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(User entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets the DAO run UPDATE statements for User rows by key.
        return true;
    }

    @Override
    protected final Long updateKeyAfterInsert(User entity, long rowId) {
        // For an INTEGER PRIMARY KEY column, SQLite's row id is the _id value, so this writes the
        // newly assigned key back into the entity. For example, the first insert into an empty
        // table gives rowId 1, and the entity's id becomes 1.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * Properties of entity User.<br/>
     */
    public static class Properties {
        /**
         * Ordinal 0 matches cursor offset 0 and bind position 1; the true flag marks this property
         * as the primary key, stored in column _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uuid = new Property(1, String.class, "uuid", false, "UUID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Email = new Property(3, String.class, "email", false, "EMAIL");
        public final static Property Bio = new Property(4, String.class, "bio", false, "BIO");
        public final static Property Username = new Property(5, String.class, "username", false, "USERNAME");
        public final static Property Location = new Property(6, String.class, "location", false, "LOCATION");
        public final static Property PhotoUrl = new Property(7, String.class, "photoUrl", false, "PHOTO_URL");
        /**
         * Uses long.class because these columns are NOT NULL, while the nullable columns use
         * reference types.
         */
        public final static Property FollowerCount = new Property(8, long.class, "followerCount", false, "FOLLOWER_COUNT");
        public final static Property FollowingCount = new Property(9, long.class, "followingCount", false, "FOLLOWING_COUNT");
        public final static Property CreatedAt = new Property(10, java.util.Date.class, "createdAt", false, "CREATED_AT");
    }

}
