/*
 * Holds one notification: sender and recipient ids, title, message, a free-form data map, a read
 * flag, a status string and creation and expiry dates. Unlike the message and post models it is
 * not Serializable. markAsRead derives a read copy instead of changing the given object, so the
 * original keeps its own read flag and status.
 */
package com.dalderen.chat.model;

import java.util.Date;
import java.util.Map;

public class Notification {
    private Long id;
    private String senderId;
    private String recipientId;
    /**
     * Stored and returned by reference, so the map passed to setData or the constructor is the
     * same one callers later reach through getData.
     */
    private Map<String, Object> data;
    private String title;
    private String message;
    /**
     * Exposed through both isRead and getRead.
     */
    private boolean read;
    private String status;
    private Date createdAt;
    private Date expiresAt;
    // Kept from the server's answer only; the NOTIFICATION table has no columns for these.
    private String actionUrl;
    private boolean bookmarked;
    private Date readAt;

    public Notification(){
    }

    /**
     * Ten positional arguments; actionUrl, bookmarked and readAt are not among them and keep null,
     * false and null.
     */
    public Notification(Long id, String senderId, String recipientId, Map<String, Object> data, String title,
                        String message, boolean read, String status, Date createdAt, Date expiresAt) {
        this.id = id;
        this.senderId = senderId;
        this.recipientId = recipientId;
        this.data = data;
        this.title = title;
        this.message = message;
        this.read = read;
        this.status = status;
        this.createdAt = createdAt;
        this.expiresAt = expiresAt;
    }

    public String getMessage() {
        return message;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setData(Map<String, Object> data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    // Returns a copy (without the id) that is read, with the status "READ".
    public static Notification markAsRead(Notification notification) {
        // A fresh instance leaves actionUrl, bookmarked and readAt at null, false and null even
        // when the source had them set.
        Notification readNotification = new Notification();
        // A null notification throws NullPointerException here, on the first getter call.
        readNotification.setMessage(notification.getMessage());
        readNotification.setRead(true);
        readNotification.setSenderId(notification.getSenderId());
        // Dates and the data map are copied by reference, so the copy and the original share the
        // same Date and Map objects, and a change made through one shows in the other.
        readNotification.setCreatedAt(notification.getCreatedAt());
        readNotification.setExpiresAt(notification.getExpiresAt());
        readNotification.setRecipientId(notification.getRecipientId());
        readNotification.setTitle(notification.getTitle());
        readNotification.setData(notification.getData());
        // Overwrites whatever status the source had, null included.
        readNotification.setStatus("READ");
        return readNotification;
    }

    public boolean isRead() {
        return read;
    }

    public void setExpiresAt(Date expiresAt) {
        this.expiresAt = expiresAt;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Long getId() {
        return id;
    }

    public void setRecipientId(String recipientId) {
        this.recipientId = recipientId;
    }

    public String getTitle() {
        return title;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public Date getExpiresAt() {
        return expiresAt;
    }

    public String getStatus() {
        return status;
    }

    public String getRecipientId() {
        return recipientId;
    }

    public boolean getRead() {
        return read;
    }

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    public void setBookmarked(boolean bookmarked) {
        this.bookmarked = bookmarked;
    }

    public void setReadAt(Date readAt) {
        this.readAt = readAt;
    }
}
