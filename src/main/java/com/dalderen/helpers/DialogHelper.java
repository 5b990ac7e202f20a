/*
 * Shows the comment-actions dialog for a post's comment and wires a callback for its result.
 */
package com.dalderen.helpers;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dalderen.callbacks.Transformer;
import com.dalderen.chat.model.Comment;
import com.dalderen.chat.model.Post;
import com.dalderen.controllers.fragments.CommentActionsDialogFragment;
import com.dalderen.response.ActionsDialogResponse;

public class DialogHelper {

    /**
     * A null comment shows nothing. Otherwise the dialog fragment is built, given the callback and
     * shown under its class name as tag. The callback is set before show, so it is in place before
     * the dialog appears.
     */
    public static void showActionsDialog(FragmentActivity activity, Post post, Comment moderatedComment, Transformer<ActionsDialogResponse, Void> onActionsFinish) {
        if (moderatedComment == null) {
            return;
        }

        final FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
        supportFragmentManager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_NONE);
        CommentActionsDialogFragment fragment = CommentActionsDialogFragment.newInstance(post, moderatedComment, activity);
        fragment.setCallback(onActionsFinish);
        fragment.show(supportFragmentManager, CommentActionsDialogFragment.class.getName());
    }
}
