/*
 * Pairs a list of notifications with an unread count; the count is stored as given, and nothing
 * here derives it from the list or checks that the two agree.
 */
package com.dalderen.response.server;

import com.dalderen.chat.model.Notification;

import java.util.List;

public class UserMessageResponse {

    private List<Notification> notificationList;
    private int unreadCount;

    /**
     * As the only constructor, it requires both values at creation.
     */
    public UserMessageResponse(List<Notification> notificationList, int unreadCount) {
        this.notificationList = notificationList;
        this.unreadCount = unreadCount;
    }

    public List<Notification> getNotificationList() {
        return notificationList;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setNotificationList(List<Notification> notificationList) {
        this.notificationList = notificationList;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }
}
