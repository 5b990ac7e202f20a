package com.dalderen.controllers.activities;

import android.view.View;

/**
 * A tap on the image shows or hides the app bar and the system bars.
 */
class ImageViewerClickListener implements View.OnClickListener {

    final ImageViewerActivity activity;

    ImageViewerClickListener(ImageViewerActivity imageViewerActivity) {
        this.activity = imageViewerActivity;
    }

    @Override
    public void onClick(View view) {
        // The same tap shows or hides; the activity keeps track of which applies.
        activity.toggleControls();
    }
}
