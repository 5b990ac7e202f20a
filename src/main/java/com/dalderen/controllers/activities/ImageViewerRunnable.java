package com.dalderen.controllers.activities;

/**
 * Hides the image viewer's controls once the auto-hide delay has passed.
 */
class ImageViewerRunnable implements Runnable {

    final ImageViewerActivity activity;

    ImageViewerRunnable(ImageViewerActivity imageViewerActivity) {
        this.activity = imageViewerActivity;
    }

    @Override
    public void run() {
        // hideControls touches views, so this must run on the main thread.
        activity.hideControls();
    }
}
