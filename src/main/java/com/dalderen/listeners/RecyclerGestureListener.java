/*
 * Turns gestures on a RecyclerView into item callbacks on its owning RecyclerItemTouchListener,
 * reading the thresholds and listener from the owner's package-private fields.
 */
package com.dalderen.listeners;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

class RecyclerGestureListener extends GestureDetector.SimpleOnGestureListener {
    final RecyclerItemTouchListener owner;
    final RecyclerView recyclerView;

    RecyclerGestureListener(RecyclerItemTouchListener recyclerItemTouchListener, RecyclerView recyclerView) {
        super();
        this.owner = recyclerItemTouchListener;
        this.recyclerView = recyclerView;
    }
    /**
     * Returns false so the tap is not consumed; the item is the child under the tap point.
     */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        View child = recyclerView.findChildViewUnder(e.getX(),e.getY());
        int pos = recyclerView.getChildPosition(child);
        owner.listener.onItemClick(child, pos);
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        /**
         * Used this method for Left/Right swipe item flow
         */
        try {
            // Flings drifting more than SWIPE_MAX_OFF_PATH pixels vertically are ignored, and the
            // item is the one under the fling start. E.g. start x 400, end x 250, velocity -800:
            // 150 > 120 and 800 > 200, so onItemSwipeLeft fires.
            if (Math.abs(e1.getY() - e2.getY()) > RecyclerItemTouchListener.SWIPE_MAX_OFF_PATH)
                return false;
            View child = recyclerView.findChildViewUnder(e1.getX(),e1.getY());
            int pos = recyclerView.getChildLayoutPosition(child);
            // right to left swipe
            if(e1.getX() - e2.getX() > RecyclerItemTouchListener.SWIPE_MIN_DISTANCE && Math.abs(velocityX) > RecyclerItemTouchListener.SWIPE_THRESHOLD_VELOCITY) {
                if (owner.listener!=null && child!=null) {
                    owner.listener.onItemSwipeLeft(child, pos);
                }
            }
            else if (e2.getX() - e1.getX() > RecyclerItemTouchListener.SWIPE_MIN_DISTANCE && Math.abs(velocityX) > RecyclerItemTouchListener.SWIPE_THRESHOLD_VELOCITY) {
                if (owner.listener!=null && child!=null) {
                    owner.listener.onItemSwipeRight(child, pos);
                }
            }
        } catch (Exception e) {
            Log.e("com.dalderen", "Exception occurred in RVItemTouchListener: " + e.getMessage(), e);
        }
        return false;
    }
}
