/*
 * Runnable that, when run, shows the ImageViewerActivity's support action bar if it has one, then
 * sets that activity's appBar view to VISIBLE.
 */
package com.dalderen.controllers.activities;

import android.view.View;

import androidx.appcompat.app.ActionBar;

class ShowActionBarRunnable implements Runnable{

    final ImageViewerActivity activity;

    ShowActionBarRunnable(ImageViewerActivity myActivity) {
      this.activity = myActivity;
    }

    @Override
    public void run() {
      final ActionBar ab = activity.getSupportActionBar();
      if (ab != null) {
        ab.show();
      }
      activity.appBar.setVisibility(View.VISIBLE);
    }
  }
