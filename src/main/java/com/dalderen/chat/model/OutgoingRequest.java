/*
 * Holds one outgoing request to a target id with its content, a status string and a creation date.
 * New requests start through the two-argument constructor, while the five-argument one sets every
 * field from its arguments.
 */
package com.dalderen.chat.model;

import java.util.Date;

public class OutgoingRequest {
    /**
     * Boxed, so null unless the five-argument constructor or setId supplies it.
     */
    private Long id;
    private String targetId;
    private String status;
    private String content;
    private Date createdAt;

    public OutgoingRequest() {

    }

    public OutgoingRequest(Long id, String targetId, String status, String content, Date createdAt) {
        this.id = id;
        this.targetId = targetId;
        this.status = status;
        this.content = content;
        this.createdAt = createdAt;
    }

    /**
     * Leaves id null and stamps createdAt with the current time; status starts as "PENDING", which
     * only setStatus changes.
     */
    public OutgoingRequest(String targetId, String content) {
        this.targetId = targetId;
        this.content = content;
        this.createdAt = new Date();
        this.status = "PENDING";
    }

    public String getContent() {
        return content;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Long getId() {
        return id;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getStatus() {
        return status;
    }


}
