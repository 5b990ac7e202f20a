/*
 * Holds the CommentDao from the shared DaoSession together with the application. It defines no
 * queries or writes of its own.
 */
package com.dalderen.repository;

import android.app.Application;

import com.dalderen.helpers.DatabaseHelper;
import com.dalderen.models.daos.DaoSession;
import com.dalderen.models.daos.CommentDao;

public class CommentRepository {

    private CommentDao dao;
    private Application application;

    public CommentRepository(Application application) {
        DaoSession databaseHelper = DatabaseHelper.getDatabase(application);
        this.dao = databaseHelper.getCommentDao();
        this.application = application;
    }



}
