/*
 * Holds one post with its text, author details, reaction and comment counts, image and tag lists,
 * a link preview, server sync bookkeeping and a display-only SpannableString. Lists, the link
 * preview and the spanned text are stored and returned by reference, never copied here. Because
 * the class is Serializable, Java serialization writes linkPreview too and succeeds only when that
 * object is Serializable or null, while transient spannedPost is skipped and reads null
 * afterwards. No equals or hashCode is declared, so Object identity decides equality.
 */
package com.dalderen.chat.model;

import android.text.SpannableString;
import android.text.Spanned;

import com.dalderen.response.LinkPreviewResponse;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class Post implements Serializable {
    private Long id;
    private String content;
    private boolean read;
    private String reaction;
    private long commentCount;
    private long reactionCount;
    private Date createdAt;
    private String cloudId;
    private String author;
    private String authorId;
    private String authorName;
    private String authorProfilePic;
    /**
     * Held as given; the caller's list and this field are one object, so adding to either changes
     * both.
     */
    private List<String> postImages;
    private List<String> tags;
    /**
     * Nothing here sets or increments these two fields; callers update serverSync and
     * serverSyncAttemptCount through the setters.
     */
    private boolean serverSync;
    private int serverSyncAttemptCount;
    /**
     * A primitive long, so it reads 0 when no reference was given, and that cannot be told apart
     * from an explicit 0.
     */
    private long postReference;
    /**
     * Set only through setLinkPreview; neither constructor takes it.
     */
    private LinkPreviewResponse linkPreview;
    private transient SpannableString spannedPost;

    public Post() {
    }

    /**
     * Seventeen positional arguments, so same-typed values swapped by mistake, such as
     * commentCount and reactionCount, compile and land in each other's fields; linkPreview and
     * spannedPost are not parameters and start null.
     */
    public Post(Long id, String content, boolean read, String reaction, long commentCount, long reactionCount,
                Date createdAt, String cloudId, String author, String authorId, String authorName,
                String authorProfilePic, List<String> postImages, List<String> tags, boolean serverSync,
                int serverSyncAttemptCount, long postReference) {
        this.id = id;
        this.content = content;
        this.read = read;
        this.reaction = reaction;
        this.commentCount = commentCount;
        this.reactionCount = reactionCount;
        this.createdAt = createdAt;
        this.cloudId = cloudId;
        this.author = author;
        this.authorId = authorId;
        this.authorName = authorName;
        this.authorProfilePic = authorProfilePic;
        this.postImages = postImages;
        this.tags = tags;
        this.serverSync = serverSync;
        this.serverSyncAttemptCount = serverSyncAttemptCount;
        this.postReference = postReference;
    }

    public String getAuthor() {
        return author;
    }

    /**
     * Accepts any int, negative values included; no bound is applied.
     */
    public void setServerSyncAttemptCount(int serverSyncAttemptCount) {
        this.serverSyncAttemptCount = serverSyncAttemptCount;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public void setCommentCount(long commentCount) {
        this.commentCount = commentCount;
    }

    /**
     * Picked over the Spanned overload whenever the argument's static type is SpannableString, a
     * null literal included, and stores the reference without copying.
     */
    public void setSpannedPost(SpannableString spannedPost) {
        this.spannedPost = spannedPost;
    }

    /**
     * For text formatted as a Spanned: a SpannableString is kept as it is, other text is copied
     * into one.
     */
    public void setSpannedPost(Spanned spannedPost) {
        // Overload choice follows the static type: a SpannedString, or any value declared as
        // Spanned, comes through this path.
        this.spannedPost = SpannableString.valueOf(spannedPost);
    }

    public void setLinkPreview(LinkPreviewResponse linkPreview) {
        this.linkPreview = linkPreview;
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

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public void setServerSync(boolean serverSync) {
        this.serverSync = serverSync;
    }

    public String getAuthorId() {
        return authorId;
    }

    public void setPostReference(long postReference) {
        this.postReference = postReference;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public void setPostImages(List<String> postImages) {
        this.postImages = postImages;
    }

    public String getAuthorProfilePic() {
        return authorProfilePic;
    }

    public void setReactionCount(long reactionCount) {
        this.reactionCount = reactionCount;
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

    public long getCommentCount() {
        return commentCount;
    }

    public void setContent(String content) {
        this.content = content;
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

    public LinkPreviewResponse getLinkPreview() {
        return linkPreview;
    }

    public String getContent() {
        return content;
    }

    public List<String> getTags() {
        return tags;
    }

    public List<String> getPostImages() {
        return postImages;
    }

    public long getPostReference() {
        return postReference;
    }

    public String getReaction() {
        return reaction;
    }

    public long getReactionCount() {
        return reactionCount;
    }

    public boolean isRead() {
        return read;
    }

    public boolean isServerSync() {
        return serverSync;
    }

    public int getServerSyncAttemptCount() {
        return serverSyncAttemptCount;
    }

    /**
     * Null for a new or deserialized post until one of the setSpannedPost overloads runs.
     */
    public SpannableString getSpannedPost() {
        return spannedPost;
    }



    @Override
    public String toString() {
        // Prints content under the label post and omits authorName, tags, linkPreview and
        // spannedPost.
        return "Post{" +
                "id=" + id +
                ", post='" + content + '\'' +
                ", read=" + read +
                ", reaction='" + reaction + '\'' +
                ", commentCount=" + commentCount +
                ", reactionCount=" + reactionCount +
                ", createdAt=" + createdAt +
                ", cloudId='" + cloudId + '\'' +
                ", author='" + author + '\'' +
                ", authorId='" + authorId + '\'' +
                ", authorProfilePic='" + authorProfilePic + '\'' +
                ", postImages=" + postImages +
                ", serverSync=" + serverSync +
                ", serverSyncAttemptCount=" + serverSyncAttemptCount +
                ", postReference=" + postReference +
                '}';
    }
}
