package com.dalderen.controllers.activities;

import android.animation.Animator;

import com.dalderen.chat.model.ChatMessage;

/**
 * Listens to the outward half of a row's swipe on the chat screen; once the row is out, the
 * swiped message is quoted in the reply bar.
 */
class InboxChatAnimatorListener implements Animator.AnimatorListener {

    final InboxChatActivity activity;
    /**
     * The message is taken at swipe time, so later list changes do not alter which one is quoted.
     */
    final ChatMessage message;

    InboxChatAnimatorListener(InboxChatActivity inboxChatActivity, ChatMessage message) {
        this.activity = inboxChatActivity;
        this.message = message;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    /**
     * Animator also calls onAnimationEnd after a cancel, so the reply is shown even then.
     */
    @Override
    public void onAnimationEnd(Animator animation) {
        activity.showReply(message);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
