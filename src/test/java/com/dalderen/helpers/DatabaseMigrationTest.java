/*
 * Builds databases with the table shapes of schema versions 1, 2 and 4, then upgrades them through
 * DatabaseHelper. Two tests open the file with DatabaseOpenHelper, which reads the stored
 * user_version and runs each remaining step. One test calls onUpgrade step by step on an open
 * handle. Results are compared by shape with a fresh DaoMaster schema, and a row written before
 * the upgrade is read back through the DAOs.
 */
package com.dalderen.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalderen.chat.model.ChatMessage;
import com.dalderen.chat.model.Comment;
import com.dalderen.chat.model.Post;
import com.dalderen.models.daos.ChatContactDao;
import com.dalderen.models.daos.CommentDao;
import com.dalderen.models.daos.DaoMaster;
import com.dalderen.models.daos.DaoSession;
import com.dalderen.models.daos.NotificationDao;
import com.dalderen.models.daos.PostDao;
import com.dalderen.models.daos.SearchHistoryDao;
import com.dalderen.models.daos.UserDao;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * DatabaseHelper's migrations, from the table shapes the older schema versions had: the tables
 * end up as a new install's, and the rows stored before stay readable.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseMigrationTest {

    /** POST of version 1 (before AUTHOR_USERNAME and POST_FILE_TYPES). */
    private static final String POST_V1 = "CREATE TABLE \"POST\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,"
            + "\"CONTENT\" TEXT,\"READ\" INTEGER NOT NULL ,\"REACTION\" TEXT,\"COMMENT_COUNT\" INTEGER NOT NULL ,"
            + "\"REACTION_COUNT\" INTEGER NOT NULL ,\"CREATED_AT\" INTEGER,\"CLOUD_ID\" TEXT UNIQUE ,\"AUTHOR\" TEXT,"
            + "\"AUTHOR_ID\" TEXT,\"AUTHOR_PROFILE_PIC\" TEXT,\"POST_IMAGES\" TEXT,\"SERVER_SYNC\" INTEGER NOT NULL ,"
            + "\"SERVER_SYNC_ATTEMPT_COUNT\" INTEGER NOT NULL ,\"POST_REFERENCE\" INTEGER NOT NULL)";
    /** comments of version 1 (before AUTHOR_USERNAME). */
    private static final String COMMENTS_V1 = "CREATE TABLE \"comments\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,"
            + "\"AUTHOR\" TEXT NOT NULL ,\"AUTHOR_ID\" TEXT NOT NULL ,\"AUTHOR_PROFILE_PIC\" TEXT,"
            + "\"REACTION_COUNT\" INTEGER NOT NULL ,\"REPLIES_COUNT\" INTEGER NOT NULL ,\"COMMENT\" TEXT NOT NULL ,"
            + "\"CREATED_AT\" INTEGER,\"UPDATED_AT\" INTEGER,\"SYNC_ONLINE\" INTEGER NOT NULL ,\"IS_REPLY\" INTEGER NOT NULL ,"
            + "\"PARENT_COMMENT_ID\" INTEGER NOT NULL ,\"TESTIMONY_ID\" INTEGER NOT NULL ,\"REPLY_TARGET_USER_NAME\" TEXT,"
            + "\"REPLY_TARGET_USER_ID\" TEXT,\"REACTION\" TEXT,\"CLOUD_ID\" TEXT)";
    /** chat_messages of version 4 (before the reply columns). */
    private static final String CHAT_MESSAGES_V4 = "CREATE TABLE \"chat_messages\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,"
            + "\"CONTACT_ID\" INTEGER NOT NULL ,\"CONTACT_CLOUD_ID\" TEXT,\"CLOUD_ID\" TEXT,\"MESSAGE\" TEXT,"
            + "\"EDITED\" INTEGER NOT NULL ,\"STATUS\" TEXT,\"EXPIRES_AT\" INTEGER,\"CREATED_AT\" INTEGER,\"UPDATED_AT\" INTEGER,"
            + "\"INCOMING\" INTEGER NOT NULL ,\"DATE_LEADER\" INTEGER NOT NULL ,\"DELETED\" INTEGER NOT NULL ,"
            + "\"MESSAGE_ID\" TEXT UNIQUE )";

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void aVersion4DatabaseIsUpgradedWhenTheAppOpensIt() {
        SQLiteDatabase old = create("v4.db");
        Database db = new StandardDatabase(old);
        // Only chat_messages has changed since version 4.
        PostDao.createTable(db, false);
        CommentDao.createTable(db, false);
        NotificationDao.createTable(db, false);
        UserDao.createTable(db, false);
        SearchHistoryDao.createTable(db, false);
        ChatContactDao.createTable(db, false);
        db.execSQL(CHAT_MESSAGES_V4);
        // The message fills each NOT NULL column of the version 4 table; the reply columns do not
        // exist yet.
        ContentValues message = new ContentValues();
        message.put("CONTACT_ID", 3);
        message.put("MESSAGE", "See you at noon");
        message.put("EDITED", 0);
        message.put("INCOMING", 1);
        message.put("DATE_LEADER", 0);
        message.put("DELETED", 0);
        message.put("MESSAGE_ID", "m-1");
        long id = old.insert("chat_messages", null, message);
        // The user_version tells the open helper which upgrade steps are still due; closing
        // releases the file before the helper reopens it.
        old.setVersion(4);
        old.close();

        DaoSession session = new DaoMaster(new DatabaseHelper.DatabaseOpenHelper(app, "v4.db").getWritableDb()).newSession();

        assertEquals(newInstall(), shape(session.getDatabase()));
        ChatMessage kept = session.getChatMessageDao().load(id);
        assertEquals("See you at noon", kept.getMessage());
        // The reply column added by the upgrade is null for the message stored before it.
        assertNull(kept.getReplyMessage());
    }

    @Test
    public void aVersion2DatabaseGoesThroughEveryLaterStepWhenTheAppOpensIt() {
        SQLiteDatabase old = create("v2.db");
        Database db = new StandardDatabase(old);
        db.execSQL(POST_V1);
        db.execSQL(COMMENTS_V1);
        // Version 2 comes from running migrateToV2 on the version 1 tables, then adding the user
        // and search history tables in their current form.
        DatabaseHelper.migrateToV2(db);
        UserDao.createTable(db, false);
        SearchHistoryDao.createTable(db, false);
        // The post is inserted using only the columns version 1 had.
        long id = insertPost(old, "A post of version 2");
        old.setVersion(2);
        old.close();

        DaoSession session = new DaoMaster(new DatabaseHelper.DatabaseOpenHelper(app, "v2.db").getWritableDb()).newSession();

        assertEquals(newInstall(), shape(session.getDatabase()));
        // The row stored at version 2 is still readable by the current PostDao after all the later
        // steps.
        assertEquals("A post of version 2", session.getPostDao().load(id).getContent());
    }

    @Test
    public void versions2And3AddTheirColumnsToTheRowsOfVersion1() {
        SQLiteDatabase old = create("v1.db");
        Database db = new StandardDatabase(old);
        db.execSQL(POST_V1);
        db.execSQL(COMMENTS_V1);
        long id = insertPost(old, "An early post");

        DatabaseHelper.DatabaseOpenHelper helper = new DatabaseHelper.DatabaseOpenHelper(app, "v1.db");
        // onUpgrade is called directly, one step at a time on the same handle, so the file's
        // user_version plays no part.
        helper.onUpgrade(db, 1, 2);
        helper.onUpgrade(db, 2, 3);

        Map<String, Set<String>> upgraded = shape(db);
        Map<String, Set<String>> wanted = newInstall();
        // Only these three tables are compared with a new install. The notification table exists
        // here only through the upgrade steps, since this test never created it.
        for (String table : new String[]{PostDao.TABLENAME, CommentDao.TABLENAME, NotificationDao.TABLENAME}) {
            assertEquals(table, wanted.get(table), upgraded.get(table));
        }
        DaoSession session = new DaoMaster(db).newSession();
        Post kept = session.getPostDao().load(id);
        assertEquals("An early post", kept.getContent());
        // The version 1 row reads back with a null author name, a value it never had.
        assertNull(kept.getAuthorName());
        Comment comment = new Comment();
        comment.setAuthor("Bea");
        comment.setAuthorId("5");
        comment.setAuthorName("bea");
        comment.setComment("Nice");
        // A comment inserted after the upgrade keeps its author name, so the comments table now
        // has a column for it.
        assertEquals("bea", session.getCommentDao().load(session.getCommentDao().insert(comment)).getAuthorName());
    }

    private SQLiteDatabase create(String name) {
        // Files go under the application's database directory, where DatabaseOpenHelper later
        // finds them by name; mkdirs creates that directory if needed.
        File file = app.getDatabasePath(name);
        file.getParentFile().mkdirs();
        return SQLiteDatabase.openOrCreateDatabase(file, null);
    }

    /** The tables and columns a new install has. */
    private Map<String, Set<String>> newInstall() {
        // A null name gives an in-memory database, so the reference schema leaves no file behind.
        return shape(new DaoMaster.SchemaOpenHelper(app, null) {
        }.getWritableDb());
    }

    private static long insertPost(SQLiteDatabase db, String content) {
        // Fills the NOT NULL columns of POST_V1; every other column is left null.
        ContentValues post = new ContentValues();
        post.put("CONTENT", content);
        post.put("READ", 0);
        post.put("COMMENT_COUNT", 0);
        post.put("REACTION_COUNT", 0);
        post.put("SERVER_SYNC", 1);
        post.put("SERVER_SYNC_ATTEMPT_COUNT", 0);
        post.put("POST_REFERENCE", 0);
        return db.insert("POST", null, post);
    }

    private static Map<String, Set<String>> shape(Database db) {
        Map<String, Set<String>> tables = new TreeMap<>();
        // Lists the tables but skips android_metadata, which Android adds to its databases, and
        // sqlite_sequence, which SQLite adds for AUTOINCREMENT keys.
        try (Cursor names = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ? AND name NOT IN (?, ?)",
                new String[]{"table", "android_metadata", "sqlite_sequence"})) {
            while (names.moveToNext()) {
                // Sorted sets and a sorted map make the comparison ignore order, so a column
                // appended by ALTER TABLE still matches one declared in CREATE TABLE.
                Set<String> columns = new TreeSet<>();
                try (Cursor info = db.rawQuery("PRAGMA table_info(\"" + names.getString(0) + "\")", null)) {
                    while (info.moveToNext()) {
                        columns.add(info.getString(info.getColumnIndex("name")));
                    }
                }
                tables.put(names.getString(0), columns);
            }
        }
        return tables;
    }
}
