/*
 * Pairs a list of comments with a ListUpdateMode that says how the list applies, and prints both
 * through toString.
 */
package com.dalderen.response.server;

import com.dalderen.events.ListUpdateMode;
import com.dalderen.chat.model.Comment;

import java.util.List;

public class CommentResponse {

    private List<Comment> commentList;
    private ListUpdateMode action;

    /**
     * Leaves both fields null until the setters run.
     */
    public CommentResponse() {
    }

    public CommentResponse(List<Comment> commentList, ListUpdateMode action) {
        // Stores the caller's list itself, not a copy, so later changes to that list show through
        // getCommentList.
        this.commentList = commentList;
        this.action = action;
    }

    public ListUpdateMode getAction() {
        return action;
    }

    public List<Comment> getCommentList() {
        return commentList;
    }

    public void setAction(ListUpdateMode action) {
        this.action = action;
    }

    public void setCommentList(List<Comment> commentList) {
        this.commentList = commentList;
    }

    @Override
    public String toString() {
        return "CommentResponse{" +
                "commentList=" + commentList +
                ", action=" + action +
                '}';
    }
}
