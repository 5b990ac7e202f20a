package com.dalderen.models.daos;

import android.content.Context;
import android.util.Log;

import h.b.a.c.d_2;

// Registers every DAO class of the schema and creates their tables.
public class DaoMaster extends h.b.a.b_2 {

    /**
     * Tables are created only in the open helper's a method shown here, at this version.
     */
    public static final int SCHEMA_VERSION = 5;

    public DaoMaster(h.b.a.b.a_2 db) {
        super(db, SCHEMA_VERSION);
        // Each DAO class registered here must also have its table created in createAllTables, and
        // DaoSession reads the config of each one.
        a(PostDao.class);
        a(NotificationDao.class);
        a(UserDao.class);
        a(SearchHistoryDao.class);
        a(CommentDao.class);
        a(PendingMessageAckDao.class);
        a(ChatContactDao.class);
        a(ChatMessageDao.class);
    }

    public static void createAllTables(h.b.a.b.a_2 db, boolean ifNotExists) {
        PostDao.createTable(db, ifNotExists);
        NotificationDao.createTable(db, ifNotExists);
        UserDao.createTable(db, ifNotExists);
        SearchHistoryDao.createTable(db, ifNotExists);
        CommentDao.createTable(db, ifNotExists);
        PendingMessageAckDao.createTable(db, ifNotExists);
        ChatContactDao.createTable(db, ifNotExists);
        ChatMessageDao.createTable(db, ifNotExists);
    }


    // Call to create session.
    public DaoSession newSession() {
        // Each call builds a new session with fresh DAO instances from the shared configs.
        return new DaoSession(this.a, d_2.Session, this.c);
    }

    public static abstract class SchemaOpenHelper extends h.b.a.b.b_2 {
        public SchemaOpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void a(h.b.a.b.a_2 db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Passes false, so CREATE TABLE fails if a table already exists.
            DaoMaster.createAllTables(db, false);
        }
    }
}
