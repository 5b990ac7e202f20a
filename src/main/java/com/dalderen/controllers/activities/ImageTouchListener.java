package com.dalderen.controllers.activities;

import android.view.MotionEvent;
import android.view.View;

/**
 * A touch on a control of the image viewer restarts the auto-hide delay, so the controls stay up
 * while they are being used. The touch itself is not consumed.
 */
class ImageTouchListener implements View.OnTouchListener {

    final ImageViewerActivity activity;

    ImageTouchListener(ImageViewerActivity imageViewerActivity) {
        this.activity = imageViewerActivity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Only ACTION_DOWN restarts the delay, so a drag restarts it once, not on every move.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            activity.scheduleAutoHide(3000);
        }
        // Returning false lets the control still receive its click.
        return false;
    }
}
