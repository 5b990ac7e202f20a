/*
 * Holds one chat message as a mutable bean: text, identifiers, timestamps, flags, status and the
 * user profiles at each end. The class has only the implicit no-argument constructor, so every
 * field starts at its Java default (null references, false flags, id 0) until a setter fills it.
 */
package com.dalderen.response.server;

import com.dalderen.events.MessageStatus;

import java.util.Date;

public class ChatMessage {

    /**
     * Kept as a String beside the numeric id; the two are set separately and nothing here links
     * them.
     */
    private String cloudId;
    /**
     * Getters and setters pass Date instances by reference, so changing a returned Date also
     * changes this message's value.
     */
    private Date createdAt;
    private boolean edited;
    private Date expiresAt;
    /**
     * A primitive long, so an unset id reads as 0 rather than null.
     */
    private long id;
    private boolean incoming;
    private String message;
    private UserProfileResponse recipient;
    private UserProfileResponse sender;
    private MessageStatus status;
    private Date updatedAt;

    public String getCloudId() {
        return cloudId;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Date getExpiresAt() {
        return expiresAt;
    }

    public long getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public UserProfileResponse getRecipient() {
        return recipient;
    }

    public UserProfileResponse getSender() {
        return sender;
    }

    public MessageStatus getStatus() {
        return status;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public boolean isEdited() {
        return edited;
    }

    public boolean isIncoming() {
        return incoming;
    }

    public void setCloudId(String cloudId) {
        this.cloudId = cloudId;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setEdited(boolean edited) {
        this.edited = edited;
    }

    public void setExpiresAt(Date expiresAt) {
        this.expiresAt = expiresAt;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIncoming(boolean incoming) {
        this.incoming = incoming;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setRecipient(UserProfileResponse recipient) {
        this.recipient = recipient;
    }

    public void setSender(UserProfileResponse sender) {
        this.sender = sender;
    }

    public void setStatus(MessageStatus status) {
        this.status = status;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }
}
