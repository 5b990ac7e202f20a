/*
 * Carries one reaction record with its id, reaction value and creation time, all kept as plain
 * Strings.
 */
package com.dalderen.response.server;

public class UserCommentReactionResponse {

    private String createdAt;
    private String id;
    private String reaction;

    public String getCreatedAt() {
        return createdAt;
    }

    public String getId() {
        return id;
    }

    public String getReaction() {
        return reaction;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setReaction(String reaction) {
        this.reaction = reaction;
    }

    @Override
    public String toString() {
        // Labels the output UserCommentReaction rather than the class name and quotes each field,
        // so an unset field prints as 'null'.
        return "UserCommentReaction{" +
                "id='" + id + '\'' +
                ", reaction='" + reaction + '\'' +
                ", createdAt='" + createdAt + '\'' +
                '}';
    }
}
