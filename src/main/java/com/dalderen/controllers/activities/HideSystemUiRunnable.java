package com.dalderen.controllers.activities;

import android.annotation.SuppressLint;
import android.view.View;

/**
 * Hides the status and navigation bars around the image viewer's photo view. Sticky immersive mode
 * makes the bars reappear only briefly on swipe.
 */
class HideSystemUiRunnable implements Runnable {

  final ImageViewerActivity activity;

  HideSystemUiRunnable(ImageViewerActivity imageViewerActivity) {
    this.activity = imageViewerActivity;
  }

  @SuppressLint("InlinedApi") @Override public void run() {
    // Keep the layout stable while the navigation bar is hidden
    activity.photoView.setSystemUiVisibility(
        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            // Hide the nav bar and status bar
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LOW_PROFILE
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
  }
}
