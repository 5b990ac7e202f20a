package com.dalderen.helpers;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Remembers whether any watched field was edited, so a screen can ask before dropping the edits.
 * Once tracking is turned off, the form counts as unchanged.
 */
public class FormChangeWatcher implements TextWatcher {
    private boolean changed = false;
    private boolean trackingEnabled = true;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Turning tracking off, setting text and turning it back on fills a field without marking
        // it changed.
        if (trackingEnabled) {
            changed = true;
        }
    }

    public boolean hasChanges() {
        // Changes recorded earlier are kept but hidden while tracking is off, and count again once
        // it is turned back on.
        return trackingEnabled && changed;
    }

    public void setTrackingEnabled(boolean trackingEnabled) {
        this.trackingEnabled = trackingEnabled;
    }
}
