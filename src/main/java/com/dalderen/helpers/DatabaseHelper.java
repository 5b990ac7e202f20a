/*
 * Builds and caches the one greenDAO session over the app's SQLite database, and carries the
 * schema upgrades between versions. getDatabase opens the database once, which makes the open
 * helper run onCreate for a new install or onUpgrade for an older file. It then returns the same
 * session to every later caller. onUpgrade picks which migrateToV* methods to run from the old and
 * new version numbers, and each migration adds columns with ALTER TABLE or creates tables through
 * the DAO classes.
 */
package com.dalderen.helpers;

import android.content.Context;

import com.dalderen.models.daos.ChatContactDao;
import com.dalderen.models.daos.ChatMessageDao;
import com.dalderen.models.daos.CommentDao;
import com.dalderen.models.daos.DaoMaster;
import com.dalderen.models.daos.DaoSession;
import com.dalderen.models.daos.NotificationDao;
import com.dalderen.models.daos.PendingMessageAckDao;
import com.dalderen.models.daos.PostDao;

import org.greenrobot.greendao.database.Database;

@SuppressWarnings("unchecked")
public class DatabaseHelper {
    /**
     * Set once by getDatabase and shared by all later callers; getDatabase is the only writer and
     * runs under the class lock.
     */
    private static DaoSession daoSession;

    public static synchronized DaoSession getDatabase(Context context) {
        if (daoSession != null) {
            return daoSession;
        }

        // The application context is used instead of the caller's, so the cached session does not
        // keep an Activity alive after it is destroyed.
        Context appContext = context.getApplicationContext();
        final String DATABASE_NAME = "dalderen.db";

        DatabaseOpenHelper helper = new DatabaseOpenHelper(appContext, DATABASE_NAME);
        // Opening for writing is what runs onCreate or onUpgrade, so any migration happens here,
        // inside the first getDatabase call and under its lock.
        Database db = helper.getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoSession = daoMaster.newSession();
    }

    public static class DatabaseOpenHelper extends DaoMaster.SchemaOpenHelper {
        DatabaseOpenHelper(Context context, String name) {
            super(context, name);
        }

        @Override
        public void onCreate(Database db) {
            super.onCreate(db);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            // Each step from oldVersion up to newVersion runs in turn, so a jump such as 2 to 4 runs
            // the steps to 3 and to 4.
            super.onUpgrade(db, oldVersion, newVersion);
            if (oldVersion < 2 && newVersion >= 2) {
                migrateToV2(db);
            }
            if (oldVersion < 3 && newVersion >= 3) {
                migrateToV3(db);
            } //notifications
            if (oldVersion < 4 && newVersion >= 4) {
                migrateToV4(db);
            } //chat-contacts
            // The version 5 step depends on the starting version. Upgrading 4 to 5 runs only
            // migrateToV5, while 3 to 5 runs migrateToV4 and then creates the ack table in the
            // else branch.
            if (oldVersion == 4 && newVersion >= 5) {
                migrateToV5(db);
            } else if (oldVersion < 4 && newVersion >= 5) {
                // migrateToV4 has just made chat_messages with the reply columns already
                PendingMessageAckDao.createTable(db, true);
            } //chat-messages
        }
    }

    public static void migrateToV2(Database db) {
        // ALTER TABLE ADD COLUMN fails if the column already exists, so each of these statements
        // must run at most once per database; the version checks in onUpgrade guard that.
        db.execSQL("ALTER TABLE comments"
                + " ADD COLUMN " + CommentDao.Properties.AuthorUsername.columnName
                + " VARCHAR");
        db.execSQL("ALTER TABLE POST"
                + " ADD COLUMN " + PostDao.Properties.AuthorUsername.columnName
                + " VARCHAR");
    }

    public static void migrateToV3(Database db) {
        db.execSQL("ALTER TABLE POST"
                + " ADD COLUMN " + PostDao.Properties.PostFileTypes.columnName
                + " VARCHAR");
        // Passing true makes createTable use IF NOT EXISTS, so this step does not fail if the
        // table is already there.
        NotificationDao.createTable(db, true);
    }

    public static void migrateToV4(Database db) {
        // Both tables are created with IF NOT EXISTS and with the DAOs' current columns, which is
        // why upgrades from below 4 skip migrateToV5.
        ChatContactDao.createTable(db, true);
        ChatMessageDao.createTable(db, true);
    }

    public static void migrateToV5(Database db) {
        // Called only for upgrades that start at exactly version 4; adding these columns to a
        // table that already has them would fail.
        db.execSQL("ALTER TABLE chat_messages"
                + " ADD COLUMN " + ChatMessageDao.Properties.ReplyMessage.columnName
                + " TEXT;");
        db.execSQL("ALTER TABLE chat_messages"
                + " ADD COLUMN " + ChatMessageDao.Properties.ReplyAuthour.columnName
                + " VARCHAR;");
        db.execSQL("ALTER TABLE chat_messages"
                + " ADD COLUMN " + ChatMessageDao.Properties.ReplyMessageId.columnName
                + " TEXT;");

        //new pending message ack table
        PendingMessageAckDao.createTable(db, true);
    }
}
