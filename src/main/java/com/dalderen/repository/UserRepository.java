/*
 * Stores user records locally and finds or removes them by email. saveUser replaces any row with
 * the same primary key. deleteUser looks the user up by email first, so it does nothing for a null
 * or unknown email.
 */
package com.dalderen.repository;

import android.app.Application;
import android.content.Context;

import com.dalderen.helpers.DatabaseHelper;
import com.dalderen.models.daos.DaoSession;
import com.dalderen.models.daos.UserDao;
import com.dalderen.chat.model.User;

import org.greenrobot.greendao.query.QueryBuilder;

public class UserRepository {

    private UserDao dao;

    public UserRepository(Application application) {
        this(application.getApplicationContext());
    }

    public UserRepository(Context context) {
        DaoSession databaseHelper = DatabaseHelper.getDatabase(context);
        this.dao = databaseHelper.getUserDao();
    }

    public void saveUser(User user) {
        dao.insertOrReplace(user);
    }

    public void deleteUser(String email) {
        User user = findByEmail(email);
        if (user != null) {
            dao.delete(user);
        }
    }

    public User findByEmail(String email) {

        // A null email returns null without running a query.
        if (email == null) {
            return null;
        }
         QueryBuilder<User> query = dao.queryBuilder();
        query.where(UserDao.Properties.Email.eq(email));
        query.limit(1);

        return query.unique();
    }
}
