/*
 * Shows a short snackbar in an activity's content view, with an action button only when both a
 * label and a click listener are given.
 */
package com.dalderen.helpers;

import android.app.Activity;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

public class SnackbarHelper {
    public static void showSnackbar(Activity activity, String message) {
        showSnackbar(activity, message, null, null);
    }

    public static void showSnackbar(Activity activity, String message, String optionalActionLabel, View.OnClickListener optionalActionClickListener) {
        // A null activity or a null or empty message shows nothing.
        if (activity == null || message == null || message.isEmpty())
            return;

        // android.R.id.content is the root of the activity's own layout, so no screen-specific
        // anchor view is needed.
        Snackbar snackbar =
                Snackbar.make(
                        activity.getWindow().getDecorView().findViewById(android.R.id.content),
                        message,
                        Snackbar.LENGTH_SHORT);

        snackbar.setDuration(Snackbar.LENGTH_SHORT);
        if (optionalActionLabel != null && optionalActionClickListener != null)
            snackbar.setAction(optionalActionLabel, optionalActionClickListener);
        snackbar.show();
    }
}
