/*
 * Maps ChatContact entities to rows of the chat_contacts SQLite table for greenDAO's AbstractDao,
 * using a Long id as the key. createTable defines 25 columns, and their order must stay in step
 * with three other places: the Property ordinals 0 to 24, which serve as cursor offsets in readKey
 * and in both readEntity methods, and the 1-based bind indices 1 to 25 in both bindValues methods.
 * On insert, a null id is left unbound so SQLite assigns one, and updateKeyAfterInsert then writes
 * the new row id back into the entity. Dates are stored as epoch milliseconds in INTEGER columns,
 * and every column other than _id and UNREAD_COUNT accepts NULL.
 */
package com.dalderen.models.daos;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dalderen.chat.model.ChatContact;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.Property;

import java.util.Date;

/**
 * AbstractDao calls the overridden hooks below; the type arguments make ChatContact the entity and
 * Long the key type returned by getKey and readKey.
 */
public class ChatContactDao extends org.greenrobot.greendao.AbstractDao<ChatContact, Long> {

    /**
     * This must match the table name hard-coded in the createTable SQL, which does not read this
     * constant, so renaming the table needs both edits.
     */
    public static final String TABLENAME = "chat_contacts";

    /**
     * Each descriptor gives, in order, the ordinal, the Java type, the entity field name, whether
     * it is the primary key, and the column name; greenDAO query builders refer to columns through
     * these fields. Ordinal n is read at cursor offset + n and bound at statement index n + 1; for
     * example, CloudId has ordinal 2, is read at offset + 2 and is bound at index 3.
     */
    public static class Properties {
        /**
         * This is the only property flagged as primary key, and it is stored in the column named
         * _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Integer.TYPE is primitive int, so the column is declared NOT NULL and is read without an
         * isNull check.
         */
        public final static Property UnreadCount = new Property(1, Integer.TYPE, "unreadCount", false, "UNREAD_COUNT");
        public final static Property CloudId = new Property(2, String.class, "cloudId", false, "CLOUD_ID");
        /**
         * Date properties are stored as INTEGER milliseconds rather than text; the same holds for
         * UpdatedAt and LastChatDate.
         */
        public final static Property CreatedAt = new Property(3, Date.class, "createdAt", false, "CREATED_AT");
        public final static Property UpdatedAt = new Property(4, Date.class, "updatedAt", false, "UPDATED_AT");

        public final static Property ContactType = new Property(5, String.class, "contactType", false, "CONTACT_TYPE");
        public final static Property LastChatMessage = new Property(6, String.class, "lastChatMessage", false, "LAST_CHAT_MESSAGE");
        public final static Property LastChatDate = new Property(7, Date.class, "lastChatDate", false, "LAST_CHAT_DATE");
        public final static Property LastChatStatus = new Property(8, String.class, "lastChatStatus", false, "LAST_CHAT_STATUS");

        /**
         * Ordinals 9 to 16 hold the contact-side user fields, and ordinals 17 to 24 repeat the
         * same eight kinds of field under the User names.
         */
        public final static Property ContactUserProfilePicture = new Property(9, String.class, "contactUserProfilePicture", false, "CONTACT_USER_PROFILE_PICTURE");
        public final static Property ContactUserFirstName = new Property(10, String.class, "contactUserFirstName", false, "CONTACT_USER_FIRST_NAME");
        public final static Property ContactUserLastName = new Property(11, String.class, "contactUserLastName", false, "CONTACT_USER_LAST_NAME");
        public final static Property ContactUserId = new Property(12, String.class, "contactUserId", false, "CONTACT_USER_ID");
        public final static Property ContactUsername = new Property(13, String.class, "contactUsername", false, "CONTACT_USERNAME");
        public final static Property ContactFullName = new Property(14, String.class, "contactFullName", false, "CONTACT_FULL_NAME");
        public final static Property ContactUserBio = new Property(15, String.class, "contactUserBio", false, "CONTACT_USER_BIO");
        public final static Property ContactUserPhone = new Property(16, String.class, "contactUserPhone", false, "CONTACT_USER_PHONE");

        public final static Property UserProfilePicture = new Property(17, String.class, "userProfilePicture", false, "USER_PROFILE_PICTURE");
        public final static Property UserFirstName = new Property(18, String.class, "userFirstName", false, "USER_FIRST_NAME");
        public final static Property UserLastName = new Property(19, String.class, "userLastName", false, "USER_LAST_NAME");
        public final static Property UserId = new Property(20, String.class, "userId", false, "USER_ID");
        public final static Property Username = new Property(21, String.class, "username", false, "USERNAME");
        public final static Property UserFullName = new Property(22, String.class, "userFullName", false, "USER_FULL_NAME");
        public final static Property UserBio = new Property(23, String.class, "userBio", false, "USER_BIO");
        public final static Property UserPhone = new Property(24, String.class, "userPhone", false, "USER_PHONE");
    }

    /**
     * The config carries the table and column metadata that AbstractDao works from, and the
     * session is passed to the superclass unchanged.
     */
    public ChatContactDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // With ifNotExists true, the SQL starts with CREATE TABLE IF NOT EXISTS "chat_contacts",
        // so running it against an existing table does nothing; with false, an existing table
        // makes execSQL throw.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Column order here sets the positions used everywhere else in the class, so a new column
        // has to be appended here, given the next Property ordinal, and handled in both readEntity
        // methods and both bindValues methods. The _id INTEGER PRIMARY KEY AUTOINCREMENT column
        // aliases SQLite's rowid, so a NULL id on insert receives a fresh value that is never
        // reused.
        db.execSQL("CREATE TABLE " + constraint + "\"chat_contacts\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," // 0: id
                + "\"UNREAD_COUNT\" INTEGER NOT NULL ," // 1: unreadCount
                + "\"CLOUD_ID\" TEXT," // 2: cloudId
                + "\"CREATED_AT\" INTEGER," // 3: createdAt
                + "\"UPDATED_AT\" INTEGER," // 4: updatedAt
                + "\"CONTACT_TYPE\" TEXT," // 5: contactType
                + "\"LAST_CHAT_MESSAGE\" TEXT," // 6: lastChatMessage
                + "\"LAST_CHAT_DATE\" INTEGER," // 7: lastChatDate
                + "\"LAST_CHAT_STATUS\" TEXT," // 8: lastChatStatus
                + "\"CONTACT_USER_PROFILE_PICTURE\" TEXT," // 9: contactUserProfilePicture
                + "\"CONTACT_USER_FIRST_NAME\" TEXT," // 10: contactUserFirstName
                + "\"CONTACT_USER_LAST_NAME\" TEXT," // 11: contactUserLastName
                + "\"CONTACT_USER_ID\" TEXT," // 12: contactUserId
                + "\"CONTACT_USERNAME\" TEXT," // 13: contactUsername
                + "\"CONTACT_FULL_NAME\" TEXT," // 14: contactFullName
                + "\"CONTACT_USER_BIO\" TEXT," // 15: contactUserBio
                + "\"CONTACT_USER_PHONE\" TEXT," // 16: contactUserPhone
                + "\"USER_PROFILE_PICTURE\" TEXT," // 17: userProfilePicture
                + "\"USER_FIRST_NAME\" TEXT," // 18: userFirstName
                + "\"USER_LAST_NAME\" TEXT," // 19: userLastName
                + "\"USER_ID\" TEXT," // 20: userId
                + "\"USERNAME\" TEXT," // 21: username
                + "\"USER_FULL_NAME\" TEXT," // 22: userFullName
                + "\"USER_BIO\" TEXT," // 23: userBio
                + "\"USER_PHONE\" TEXT);"); // 24: userPhone
    }

    /**
     * Builds a new ChatContact by passing all 25 columns to its constructor in ordinal order. The
     * offset marks where this entity's columns begin in the cursor: with offset 3, the id comes
     * from column 3 and userPhone from column 27. Each nullable column is checked with isNull
     * first, so a NULL becomes null instead of a value produced by getLong or getString.
     */
    @Override
    public ChatContact readEntity(Cursor cursor, int offset) {
        // The argument order must match the ChatContact constructor exactly; most arguments are
        // Strings, so swapping two of them would still compile and silently store values in the
        // wrong fields.
        ChatContact entity = new ChatContact(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getInt(offset + 1), // unreadCount
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // cloudId
                cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)), // createdAt
                cursor.isNull(offset + 4) ? null : new Date(cursor.getLong(offset + 4)), // updatedAt
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // contactType
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // lastChatMessage
                cursor.isNull(offset + 7) ? null : new Date(cursor.getLong(offset + 7)), // lastChatDate
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // lastChatStatus
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // contactUserProfilePicture
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // contactUserFirstName
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // contactUserLastName
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // contactUserId
                cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // contactUsername
                cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // contactFullName
                cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // contactUserBio
                cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // contactUserPhone
                cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // userProfilePicture
                cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // userFirstName
                cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // userLastName
                cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // userId
                cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // username
                cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // userFullName
                cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // userBio
                cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24) // userPhone
        );
        return entity;
    }

    /**
     * Refreshes an existing instance in place, using the same offsets and null checks as the
     * constructor path; AbstractDao can take this path because isEntityUpdateable returns true.
     */
    @Override
    public void readEntity(Cursor cursor, ChatContact entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // unreadCount is read with getInt directly, because its column is NOT NULL.
        entity.setUnreadCount(cursor.getInt(offset + 1));
        entity.setCloudId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCreatedAt(cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)));
        entity.setUpdatedAt(cursor.isNull(offset + 4) ? null : new Date(cursor.getLong(offset + 4)));
        entity.setContactType(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        // Several setter names here differ from the getters that bindValues uses for the same
        // column: setLastMessage for column 6, setLastMessageStatus for 8,
        // setContactProfilePicture for 9 and setProfilePicture for 17. Renaming fields in
        // ChatContact therefore means checking both sets.
        entity.setLastMessage(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setLastChatDate(cursor.isNull(offset + 7) ? null : new Date(cursor.getLong(offset + 7)));
        entity.setLastMessageStatus(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setContactProfilePicture(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setContactFirstName(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setContactLastName(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setContactUserId(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setContactUsername(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setContactFullName(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setContactBio(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setContactPhone(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setProfilePicture(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setFirstName(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setLastName(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setUserId(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setUsername(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setFullName(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setBio(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setPhone(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
    }

    /**
     * Returns null for a null entity instead of throwing; otherwise it returns the id, which stays
     * null until one is assigned, for example by updateKeyAfterInsert.
     */
    @Override
    public Long getKey(ChatContact entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * rowId is the SQLite rowid of the inserted row, and it equals _id because an INTEGER PRIMARY
     * KEY column aliases the rowid. Storing it on the entity makes later updates or deletes of the
     * same instance target that row. For example, inserting with a null id into a fresh table
     * gives rowId 1, and getId() then returns 1.
     */
    @Override
    protected final Long updateKeyAfterInsert(ChatContact entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /**
     * Binds every column for an insert in createTable order, at index = ordinal + 1; a null field
     * is not bound, so its placeholder stays NULL after clearBindings.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ChatContact entity) {
        // The statement can be reused for several entities; without clearing, a field that is null
        // now would keep the value bound for the previous entity.
        stmt.clearBindings();

        // A null id leaves index 1 as NULL, which makes SQLite assign a new _id; a non-null id is
        // written exactly as given.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // This is bound unconditionally as a primitive int, matching the NOT NULL column.
        stmt.bindLong(2, entity.getUnreadCount());

        String cloudId = entity.getCloudId();
        if (cloudId != null) {
            stmt.bindString(3, cloudId);
        }

        // Dates are bound as getTime() milliseconds; a Date whose getTime() is 1500 is stored as
        // 1500 and read back by readEntity as new Date(1500).
        Date createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            stmt.bindLong(4, createdAt.getTime());
        }

        Date updatedAt = entity.getUpdatedAt();
        if (updatedAt != null) {
            stmt.bindLong(5, updatedAt.getTime());
        }

        String contactType = entity.getContactType();
        if (contactType != null) {
            stmt.bindString(6, contactType);
        }

        String lastChatMessage = entity.getLastChatMessage();
        if (lastChatMessage != null) {
            stmt.bindString(7, lastChatMessage);
        }

        Date lastChatDate = entity.getLastChatDate();
        if (lastChatDate != null) {
            stmt.bindLong(8, lastChatDate.getTime());
        }

        String lastChatStatus = entity.getLastChatStatus();
        if (lastChatStatus != null) {
            stmt.bindString(9, lastChatStatus);
        }

        String contactUserProfilePicture = entity.getContactUserProfilePicture();
        if (contactUserProfilePicture != null) {
            stmt.bindString(10, contactUserProfilePicture);
        }

        String contactUserFirstName = entity.getContactUserFirstName();
        if (contactUserFirstName != null) {
            stmt.bindString(11, contactUserFirstName);
        }

        String contactUserLastName = entity.getContactUserLastName();
        if (contactUserLastName != null) {
            stmt.bindString(12, contactUserLastName);
        }

        String contactUserId = entity.getContactUserId();
        if (contactUserId != null) {
            stmt.bindString(13, contactUserId);
        }

        String contactUsername = entity.getContactUsername();
        if (contactUsername != null) {
            stmt.bindString(14, contactUsername);
        }

        String contactFullName = entity.getContactFullName();
        if (contactFullName != null) {
            stmt.bindString(15, contactFullName);
        }

        String contactUserBio = entity.getContactUserBio();
        if (contactUserBio != null) {
            stmt.bindString(16, contactUserBio);
        }

        String contactUserPhone = entity.getContactUserPhone();
        if (contactUserPhone != null) {
            stmt.bindString(17, contactUserPhone);
        }

        String userProfilePicture = entity.getUserProfilePicture();
        if (userProfilePicture != null) {
            stmt.bindString(18, userProfilePicture);
        }

        String userFirstName = entity.getUserFirstName();
        if (userFirstName != null) {
            stmt.bindString(19, userFirstName);
        }

        String userLastName = entity.getUserLastName();
        if (userLastName != null) {
            stmt.bindString(20, userLastName);
        }

        String  userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(21, userId);
        }

        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(22, username);
        }

        String userFullName = entity.getUserFullName();
        if (userFullName != null) {
            stmt.bindString(23, userFullName);
        }

        String userBio = entity.getUserBio();
        if (userBio != null) {
            stmt.bindString(24, userBio);
        }

        String userPhone = entity.getUserPhone();
        if (userPhone != null) {
            // Index 25 is the last placeholder, matching ordinal 24 and the final column in
            // createTable.
            stmt.bindString(25, userPhone);
        }


    }

    /**
     * Performs the same bindings as the SQLiteStatement overload, but through greenDAO's
     * DatabaseStatement wrapper; the two overloads must change together, or the two kinds of
     * statement would write different columns.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, ChatContact entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getUnreadCount());

        String cloudId = entity.getCloudId();
        if (cloudId != null) {
            stmt.bindString(3, cloudId);
        }

        Date createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            stmt.bindLong(4, createdAt.getTime());
        }

        Date updatedAt = entity.getUpdatedAt();
        if (updatedAt != null) {
            stmt.bindLong(5, updatedAt.getTime());
        }

        String contactType = entity.getContactType();
        if (contactType != null) {
            stmt.bindString(6, contactType);
        }

        String lastChatMessage = entity.getLastChatMessage();
        if (lastChatMessage != null) {
            stmt.bindString(7, lastChatMessage);
        }

        Date lastChatDate = entity.getLastChatDate();
        if (lastChatDate != null) {
            stmt.bindLong(8, lastChatDate.getTime());
        }

        String lastChatStatus = entity.getLastChatStatus();
        if (lastChatStatus != null) {
            stmt.bindString(9, lastChatStatus);
        }

        String contactUserProfilePicture = entity.getContactUserProfilePicture();
        if (contactUserProfilePicture != null) {
            stmt.bindString(10, contactUserProfilePicture);
        }

        String contactUserFirstName = entity.getContactUserFirstName();
        if (contactUserFirstName != null) {
            stmt.bindString(11, contactUserFirstName);
        }

        String contactUserLastName = entity.getContactUserLastName();
        if (contactUserLastName != null) {
            stmt.bindString(12, contactUserLastName);
        }

        String contactUserId = entity.getContactUserId();
        if (contactUserId != null) {
            stmt.bindString(13, contactUserId);
        }

        String contactUsername = entity.getContactUsername();
        if (contactUsername != null) {
            stmt.bindString(14, contactUsername);
        }

        String contactFullName = entity.getContactFullName();
        if (contactFullName != null) {
            stmt.bindString(15, contactFullName);
        }

        String contactUserBio = entity.getContactUserBio();
        if (contactUserBio != null) {
            stmt.bindString(16, contactUserBio);
        }

        String contactUserPhone = entity.getContactUserPhone();
        if (contactUserPhone != null) {
            stmt.bindString(17, contactUserPhone);
        }

        String userProfilePicture = entity.getUserProfilePicture();
        if (userProfilePicture != null) {
            stmt.bindString(18, userProfilePicture);
        }

        String userFirstName = entity.getUserFirstName();
        if (userFirstName != null) {
            stmt.bindString(19, userFirstName);
        }

        String userLastName = entity.getUserLastName();
        if (userLastName != null) {
            stmt.bindString(20, userLastName);
        }

        String  userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(21, userId);
        }

        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(22, username);
        }

        String userFullName = entity.getUserFullName();
        if (userFullName != null) {
            stmt.bindString(23, userFullName);
        }

        String userBio = entity.getUserBio();
        if (userBio != null) {
            stmt.bindString(24, userBio);
        }

        String userPhone = entity.getUserPhone();
        if (userPhone != null) {
            stmt.bindString(25, userPhone);
        }


    }

    /**
     * Reads only the id column at offset + 0 without building an entity, and returns null when
     * that column is NULL.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * Unlike getKey, this dereferences entity without a null check, so the caller must pass a
     * non-null ChatContact; a null id means the entity has no key yet.
     */
    @Override
    public boolean hasKey(ChatContact entity) {
        return entity.getId() != null;
    }

    /**
     * Returning true lets AbstractDao copy cursor values into an existing ChatContact through the
     * three-argument readEntity.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
