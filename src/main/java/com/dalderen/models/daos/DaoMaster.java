/*
 * Sets up the greenDAO schema. The constructor registers the eight DAO classes, which puts their
 * configs into the inherited daoConfigMap. newSession hands that map to a DaoSession, and
 * SchemaOpenHelper calls createAllTables when the database is first created. The registration list
 * and the createTable list must name the same DAOs; otherwise a session can hold a DAO whose table
 * was never created.
 */
package com.dalderen.models.daos;

import android.content.Context;
import android.util.Log;

import org.greenrobot.greendao.identityscope.IdentityScopeType;

// Registers every DAO class of the schema and creates their tables.
public class DaoMaster extends org.greenrobot.greendao.AbstractDaoMaster {

    /**
     * Tables are created only in the open helper's onCreate method shown here, at this version.
     */
    public static final int SCHEMA_VERSION = 5;

    public DaoMaster(org.greenrobot.greendao.database.Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(PostDao.class);
        registerDaoClass(NotificationDao.class);
        registerDaoClass(UserDao.class);
        registerDaoClass(SearchHistoryDao.class);
        registerDaoClass(CommentDao.class);
        registerDaoClass(PendingMessageAckDao.class);
        registerDaoClass(ChatContactDao.class);
        registerDaoClass(ChatMessageDao.class);
    }

    public static void createAllTables(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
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
        // With the Session identity scope, loading the same row twice within one session returns
        // the same cached object.
        return new DaoSession(this.db, IdentityScopeType.Session, this.daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(this.db, type, this.daoConfigMap);
    }

    public static abstract class SchemaOpenHelper extends org.greenrobot.greendao.database.DatabaseOpenHelper {
        public SchemaOpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(org.greenrobot.greendao.database.Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // ifNotExists is false because onCreate runs only on a fresh database; a table that
            // already existed would make CREATE TABLE fail.
            DaoMaster.createAllTables(db, false);
        }
    }
}
