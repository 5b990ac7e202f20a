/*
 * Attaches to a RecyclerView as an item touch listener and feeds its events to a gesture detector
 * whose RecyclerGestureListener reports taps and horizontal swipes to an OnItemClickListener.
 */
package com.dalderen.listeners;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerItemTouchListener implements RecyclerView.OnItemTouchListener {

    /**
     * Interface to pass the RecyclerView's item click/ swipe operation to outside.
     */
    public interface OnItemClickListener {
        void onItemClick(View view,int position);

        void onItemSwipeLeft(View view,int position);

        void onItemSwipeRight(View view,int position);
    }
    /**
     * Thresholds in pixels, velocity in pixels per second, read by
     * RecyclerGestureListener.onFling.
     */
    static final int SWIPE_THRESHOLD_VELOCITY = 200;
    static final int SWIPE_MAX_OFF_PATH = 250;
    static final int SWIPE_MIN_DISTANCE = 120;
    OnItemClickListener listener;
    private androidx.core.view.GestureDetectorCompat gestureDetector;


    public RecyclerItemTouchListener(Context context, final RecyclerView recyclerView, OnItemClickListener listener) {
        this.listener = listener;
        gestureDetector = new androidx.core.view.GestureDetectorCompat(context, new RecyclerGestureListener(this, recyclerView));
    }

    /**
     * Every event goes to the detector, but false is returned, so the RecyclerView keeps scrolling
     * and child views still get their touches; for the same reason onTouchEvent is never reached.
     */
    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        //empty
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        //empty
    }
}
