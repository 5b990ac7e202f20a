/*
 * Keeps a local copy of notifications in the greenDAO database. Reads return up to the 50 newest
 * by creation time, and each save replaces the whole table with the list passed in.
 */
package com.dalderen.repository;

import android.content.Context;

import com.dalderen.helpers.DatabaseHelper;
import com.dalderen.models.daos.DaoSession;
import com.dalderen.models.daos.NotificationDao;
import com.dalderen.chat.model.Notification;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

public class NotificationRepository {

    private NotificationDao dao;
    private Context context;

    public NotificationRepository(Context context) {
        DaoSession databaseHelper = DatabaseHelper.getDatabase(context);
        this.dao = databaseHelper.getNotificationDao();
        this.context = context;
    }

    public List<Notification> getRecentNotifications() {
        QueryBuilder<Notification> query = dao.queryBuilder();
        // The limit applies after the descending sort, so with 80 stored rows the 50 newest come
        // back, newest first.
        query.limit(50);
        query.orderDesc(NotificationDao.Properties.CreatedAt);
        return query.list();
    }

    public void saveNotifications(List<Notification> notifications) {

        // dao.deleteAll() runs on the whole DAO before the new list is written; keep this order.
        dao.deleteAll();
        dao.insertOrReplaceInTx(notifications);

    }
}
