/*
 * Bundles one comment with a post and a parent comment, all set through the single constructor and
 * replaceable later by setters.
 */
package com.dalderen.response.server;

import com.dalderen.chat.model.Comment;
import com.dalderen.chat.model.Post;

public class SingleCommentResponse {

    private Comment comment;
    private Post post;
    /**
     * Nothing here requires a parent, so null may be passed, and toString then prints
     * parentComment=null.
     */
    private Comment parentComment;

    public SingleCommentResponse(Comment comment, Post post, Comment parentComment) {
        this.comment = comment;
        this.post = post;
        this.parentComment = parentComment;
    }

    public Comment getComment() {
        return comment;
    }

    public Comment getParentComment() {
        return parentComment;
    }

    public Post getPost() {
        return post;
    }

    public void setComment(Comment comment) {
        this.comment = comment;
    }

    public void setParentComment(Comment parentComment) {
        this.parentComment = parentComment;
    }

    public void setPost(Post post) {
        this.post = post;
    }

    @Override
    public String toString() {
        // Concatenation calls each object's own toString, so the output depends on how Comment and
        // Post render themselves.
        return "SingleCommentResponse{" +
                "comment=" + comment +
                ", post=" + post +
                ", parentComment=" + parentComment +
                '}';
    }
}
