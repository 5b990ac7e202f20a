/*
 * Holds one comment with author details, reaction and reply counts, links to a parent comment and
 * a testimony by id, the reply target, a sync flag and a display-only SpannableString. The empty
 * constructor stamps both timestamps with the current time, while the long constructor takes them
 * as given, null included. spannedComment is transient, so Java serialization skips it and it
 * reads null after deserialization until setSpannedComment is called again. No equals or hashCode
 * is declared, so Object identity decides equality.
 */
package com.dalderen.chat.model;

import android.text.SpannableString;

import java.io.Serializable;
import java.util.Date;

public class Comment implements Serializable {
    /**
     * Boxed, so null until assigned; the id fields further down are primitives and read 0 when
     * unset.
     */
    private Long id;
    private String author;
    private String authorName;
    private String authorId;
    private String authorProfilePic;
    /**
     * Counts are primitive longs and start at 0 after the empty constructor; nothing here adjusts
     * them, so callers keep them in step through the setters.
     */
    private long reactionCount;
    private long repliesCount;
    private String comment;
    private Date createdAt;
    private Date updatedAt;
    private boolean syncOnline;
    /**
     * Read through isReply; toString prints it under the label isReply.
     */
    private boolean reply;
    /**
     * A primitive, so it can never be null; an unset parent reads 0, and the same holds for
     * testimonyId.
     */
    private long parentCommentId;
    private long testimonyId;
    private String replyTargetUserName;
    private String replyTargetUserId;
    private String reaction;
    private String cloudId;
    /**
     * Neither constructor sets it, so it starts null in every new instance.
     */
    private transient SpannableString spannedComment;

    public Comment() {
        // Two separate Date objects are created, so createdAt and updatedAt can differ by a
        // millisecond when the clock ticks between the calls, and changing one does not affect the
        // other.
        createdAt = new Date();
        updatedAt = new Date();
    }

    /**
     * Eighteen positional arguments, many of the same type, so swapped Strings or longs compile
     * silently; passing parentCommentId and testimonyId in the wrong order, for example, stores
     * each in the other's field.
     */
    public Comment(Long id, String author, String authorName, String authorId, String authorProfilePic,
                   long reactionCount, long repliesCount, String comment, Date createdAt, Date updatedAt,
                   boolean syncOnline, boolean reply, long parentCommentId, long testimonyId,
                   String replyTargetUserName, String replyTargetUserId, String reaction, String cloudId) {
        this.id = id;
        this.author = author;
        this.authorName = authorName;
        this.authorId = authorId;
        this.authorProfilePic = authorProfilePic;
        this.reactionCount = reactionCount;
        this.repliesCount = repliesCount;
        this.comment = comment;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.syncOnline = syncOnline;
        this.reply = reply;
        this.parentCommentId = parentCommentId;
        this.testimonyId = testimonyId;
        this.replyTargetUserName = replyTargetUserName;
        this.replyTargetUserId = replyTargetUserId;
        this.reaction = reaction;
        this.cloudId = cloudId;
    }


    public String getAuthor() {
        return author;
    }

    public void setReactionCount(long reactionCount) {
        this.reactionCount = reactionCount;
    }

    /**
     * Stores the reference given; getSpannedComment returns that same object.
     */
    public void setSpannedComment(SpannableString spannedComment) {
        this.spannedComment = spannedComment;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setReply(boolean reply) {
        this.reply = reply;
    }

    public void setSyncOnline(boolean syncOnline) {
        this.syncOnline = syncOnline;
    }

    public void setParentCommentId(long parentCommentId) {
        this.parentCommentId = parentCommentId;
    }

    public void setTestimonyId(long testimonyId) {
        this.testimonyId = testimonyId;
    }

    public String getAuthorId() {
        return authorId;
    }

    public void setRepliesCount(long repliesCount) {
        this.repliesCount = repliesCount;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getAuthorProfilePic() {
        return authorProfilePic;
    }

    public void setAuthorProfilePic(String authorProfilePic) {
        this.authorProfilePic = authorProfilePic;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getCloudId() {
        return cloudId;
    }

    public void setCloudId(String cloudId) {
        this.cloudId = cloudId;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setReaction(String reaction) {
        this.reaction = reaction;
    }

    public Long getId() {
        return id;
    }

    public void setReplyTargetUserId(String replyTargetUserId) {
        this.replyTargetUserId = replyTargetUserId;
    }

    public void setReplyTargetUserName(String replyTargetUserName) {
        this.replyTargetUserName = replyTargetUserName;
    }

    public boolean isReply() {
        return reply;
    }

    public long getParentCommentId() {
        return parentCommentId;
    }

    public String getReaction() {
        return reaction;
    }

    public long getReactionCount() {
        return reactionCount;
    }

    public long getRepliesCount() {
        return repliesCount;
    }

    public String getReplyTargetUserId() {
        return replyTargetUserId;
    }

    public String getReplyTargetUserName() {
        return replyTargetUserName;
    }

    /**
     * Callers need a null check here, as no constructor fills this field.
     */
    public SpannableString getSpannedComment() {
        return spannedComment;
    }

    public boolean isSyncOnline() {
        return syncOnline;
    }

    public long getTestimonyId() {
        return testimonyId;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }



    @Override
    public String toString() {
        // Leaves out authorName, cloudId and spannedComment, so two comments that differ only in
        // those fields print alike.
        return "Comment{" +
                "id=" + id +
                ", author='" + author + '\'' +
                ", authorId='" + authorId + '\'' +
                ", authorProfilePic='" + authorProfilePic + '\'' +
                ", reactionCount=" + reactionCount +
                ", repliesCount=" + repliesCount +
                ", comment='" + comment + '\'' +
                ", createdAt=" + createdAt +
                ", updatedAt=" + updatedAt +
                ", syncOnline=" + syncOnline +
                ", isReply=" + reply +
                ", parentCommentId=" + parentCommentId +
                ", testimonyId=" + testimonyId +
                ", replyTargetUserName='" + replyTargetUserName + '\'' +
                ", replyTargetUserId='" + replyTargetUserId + '\'' +
                ", reaction='" + reaction + '\'' +
                '}';
    }

}
