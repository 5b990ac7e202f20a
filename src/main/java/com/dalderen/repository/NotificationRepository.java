package com.dalderen.repository;

import android.content.Context;

import com.dalderen.helpers.DatabaseHelper;
import com.dalderen.models.daos.NotificationDao;
import com.dalderen.chat.model.Notification;

import h.b.a.e.k;

import java.util.List;

public class NotificationRepository {

    private NotificationDao dao;
    private Context context;

    public NotificationRepository(Context context) {
        DatabaseHelper databaseHelper = DatabaseHelper.getDatabase(context);
        this.dao = databaseHelper.getNotificationDao();
        this.context = context;
    }

    public List<Notification> getRecentNotifications() {
        k<Notification> query = dao.h();
        // Returns at most 50 notifications, ordered by createdAt.
        query.a(50);
        query.b(NotificationDao.Properties.CreatedAt);
        return query.d();
    }

    public void saveNotifications(List<Notification> notifications) {

        // dao.b() runs on the whole DAO before the new list is written; keep this order.
        dao.b();
        dao.c(notifications);

    }
}
