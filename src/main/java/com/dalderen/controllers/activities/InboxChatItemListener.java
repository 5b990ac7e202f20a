package com.dalderen.controllers.activities;

import android.view.View;

import com.dalderen.chat.model.ChatMessage;
import com.dalderen.listeners.RecyclerItemTouchListener;

/**
 * Row gestures of the chat screen. A swipe either way slides the row out and back and then quotes
 * its message in the reply bar; taps are left to the adapter, which handles selection.
 */
class InboxChatItemListener implements RecyclerItemTouchListener.OnItemClickListener {

    final InboxChatActivity activity;

    InboxChatItemListener(InboxChatActivity inboxChatActivity) {
        this.activity = inboxChatActivity;
    }

    @Override
    public void onItemClick(View view, int position) {
        // taps on a row are handled by the adapter's own click listeners
    }

    @Override
    public void onItemSwipeLeft(View view, int position) {
        swipeToReply(view, position, -1);
    }

    @Override
    public void onItemSwipeRight(View view, int position) {
        swipeToReply(view, position, 1);
    }

    /**
     * The row travels a quarter of its width in the swipe's direction.
     */
    private void swipeToReply(View view, int position, int direction) {
        // The position may no longer match a message; then nothing is quoted and the row does not
        // move.
        ChatMessage message = activity.adapter.getMessage(position);
        if (message == null) {
            return;
        }
        // Example: width 1080 and a left swipe give -270 px. Dividing by 4f keeps fractions, so
        // 1081 gives -270.25.
        activity.animateSwipe(view, direction * view.getWidth() / 4f, message);
    }
}
