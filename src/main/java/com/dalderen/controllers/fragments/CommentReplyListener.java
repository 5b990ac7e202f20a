/*
 * Wraps a CommentReplyFragment as a Marker, passed to its CommentAdapter as callback.
 */
package com.dalderen.controllers.fragments;

import com.dalderen.callbacks.Marker;

public final class CommentReplyListener implements Marker {
    private final CommentReplyFragment fragment;

    public CommentReplyListener(CommentReplyFragment fragment) {
        this.fragment = fragment;
    }
}
