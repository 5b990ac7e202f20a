/*
 * Holds one chat message with its text, reply context, timestamps and state flags, filled either
 * all at once through the seventeen-argument constructor or field by field through the setters
 * after the empty constructor. Equality and hashing use messageId alone, so two instances with the
 * same messageId collide in hash sets and maps even when their text, status or flags differ. Java
 * serialization writes every field, seen included, since none is transient; the long constructor
 * leaves seen false and toString omits it.
 */
package com.dalderen.chat.model;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

public class ChatMessage implements Serializable {
    /**
     * Boxed, so it stays null until setId or the long constructor supplies a value; toString then
     * prints "null" for it.
     */
    private Long id;
    /**
     * A primitive, so it reads 0 after the empty constructor; setChatId writes this same field.
     */
    private long contactId;
    private String contactCloudId, cloudId;
    private String message;
    private boolean edited;
    private String status;
    private Date expiresAt;
    private Date createdAt;
    private Date updatedAt;
    private boolean incoming;
    /**
     * Read through both isDateLeader and getDateLeader, which return the same value.
     */
    private boolean dateLeader;
    private boolean deleted;
    private String replyMessage;
    private String replyAuthor;
    private String replyMessageId;
    private String messageId;
    /**
     * Whether the user has seen the message; kept in memory only, it has no column.
     */
    private boolean seen;

    public ChatMessage() {
    }

    /**
     * Arguments are positional and most are String or boolean, so swapping two of the same type
     * still compiles and silently stores them in the wrong fields; the replyAuthour argument lands
     * in replyAuthor, and seen is not a parameter, so it stays false.
     */
    public ChatMessage(Long id, long contactId, String contactCloudId, String cloudId, String message, boolean edited, String status, Date expiresAt, Date createdAt, Date updatedAt, boolean incoming, boolean dateLeader, boolean deleted, String replyMessage, String replyAuthour, String replyMessageId, String messageId) {
        this.id = id;
        this.contactId = contactId;
        this.contactCloudId = contactCloudId;
        this.cloudId = cloudId;
        this.message = message;
        this.edited = edited;
        this.status = status;
        this.expiresAt = expiresAt;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.incoming = incoming;
        this.dateLeader = dateLeader;
        this.deleted = deleted;
        this.replyMessage = replyMessage;
        this.replyAuthor = replyAuthour;
        this.replyMessageId = replyMessageId;
        this.messageId = messageId;
    }

    public void setContactId(long contactId) {
        this.contactId = contactId;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * The chat of a message is its contact's row, so the chat id is stored as the contact id.
     */
    public void setChatId(Long chatId) {
        // The Long is unboxed into the primitive field, so passing null throws
        // NullPointerException; passing 7L stores 7, and getContactId then returns 7.
        this.contactId = chatId;
    }

    public void setSeen(boolean seen) {
        this.seen = seen;
    }

    public String getCloudId() {
        return cloudId;
    }

    public void setCloudId(String cloudId) {
        this.cloudId = cloudId;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setDateLeader(boolean dateLeader) {
        this.dateLeader = dateLeader;
    }

    public String getContactCloudId() {
        return contactCloudId;
    }

    public void setContactCloudId(String contactCloudId) {
        this.contactCloudId = contactCloudId;
    }

    public void setExpiresAt(Date expiresAt) {
        this.expiresAt = expiresAt;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public long getContactId() {
        return contactId;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setEdited(boolean edited) {
        this.edited = edited;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setIncoming(boolean incoming) {
        this.incoming = incoming;
    }

    public void setReplyAuthor(String replyAuthor) {
        this.replyAuthor = replyAuthor;
    }

    public boolean isDateLeader() {
        return dateLeader;
    }


    public void setReplyMessage(String replyMessage) {
        this.replyMessage = replyMessage;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setReplyMessageId(String replyMessageId) {
        this.replyMessageId = replyMessageId;
    }

    public boolean isEdited() {
        return edited;
    }

    public Date getExpiresAt() {
        return expiresAt;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Long getId() {
        return id;
    }

    /**
     * Returns the same field as isIncoming; either accessor gives the same result.
     */
    public boolean getIncoming() {
        return incoming;
    }

    public String getMessage() {
        return message;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getReplyAuthor() {
        return replyAuthor;
    }

    public String getReplyMessage() {
        return replyMessage;
    }

    public String getReplyMessageId() {
        return replyMessageId;
    }

    public String getStatus() {
        return status;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public boolean getDateLeader() {
        return dateLeader;
    }

    /**
     * Duplicates isDeleted; both read the deleted field.
     */
    public boolean getDeleted() {
        return deleted;
    }

    public boolean isIncoming() {
        return incoming;
    }




    // Messages are identified by their messageId only.
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // Comparing exact classes instead of using instanceof means a subclass instance never
        // equals a plain ChatMessage, which keeps the relation symmetric.
        if (o == null || ChatMessage.class != o.getClass())
            return false;

        ChatMessage that = (ChatMessage) o;
        // Requires messageId on this instance: if it is null this call throws
        // NullPointerException, while a null messageId only on the other side gives false.
        return messageId.equals(that.messageId);
    }

    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares, so equal messages share a hash; a
        // null messageId hashes to 31 through Objects.hash.
        return Objects.hash(messageId);
    }

    @Override
    public String toString() {
        // Lists every field except seen; the reply author appears under the label replyAuthour.
        return "ChatMessage{" +
                "id=" + id +
                ", contactId=" + contactId +
                ", contactCloudId='" + contactCloudId + '\'' +
                ", cloudId='" + cloudId + '\'' +
                ", message='" + message + '\'' +
                ", edited=" + edited +
                ", status='" + status + '\'' +
                ", expiresAt=" + expiresAt +
                ", createdAt=" + createdAt +
                ", updatedAt=" + updatedAt +
                ", incoming=" + incoming +
                ", dateLeader=" + dateLeader +
                ", deleted=" + deleted +
                ", messageId='" + messageId + '\'' +
                ", replyAuthour='" + replyAuthor + '\'' +
                ", replyMessage='" + replyMessage + '\'' +
                ", replyMessageId='" + replyMessageId + '\'' +
                '}';
    }
}
