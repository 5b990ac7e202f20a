/*
 * Shows the app's dialogs. One is a plain alert with a single dismiss button. The other two are
 * DialogFragments that get a callback or click listener and are then shown through the activity's
 * support FragmentManager. Each fragment is tagged with its class name, so it can be looked up by
 * that tag.
 */
package com.dalderen.helpers;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dalderen.R;
import com.dalderen.controllers.fragments.FirstPostEditDialogFragment;
import com.dalderen.controllers.fragments.NotificationDialogFragment;
import com.dalderen.callbacks.Transformer;
import com.dalderen.response.ActionsDialogResponse;

public class Dialogs {
    public static void showAlert(Context context, String message) {
        // The positive button has no listener, so tapping it only closes the dialog.
        new AlertDialog.Builder(context)
                .setTitle("Heads up!")
                .setMessage(message)
                .setIcon(R.drawable.ic_alert_octagon)
                .setPositiveButton(R.string.modal_option_got_it, null)
                .show();
    }

    public static void showActionsDialog(FragmentActivity activity, String fileUrl, Transformer<ActionsDialogResponse, Void> callback) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        fragmentManager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_NONE);

        FirstPostEditDialogFragment dialogFragment = FirstPostEditDialogFragment.newInstance(activity, fileUrl);
        // The callback is attached before show, so it is in place before the fragment is added.
        dialogFragment.setCallback(callback);
        // show commits its own fragment transaction, so it must run before the activity saves its
        // state, or the FragmentManager throws IllegalStateException.
        dialogFragment.show(fragmentManager, FirstPostEditDialogFragment.class.getName());
    }

    public static void showConfirmDialog(FragmentActivity activity, String title, String message, String selectionOptionTitle, View.OnClickListener onConfirmListener) {
        NotificationDialogFragment dialogFragment = NotificationDialogFragment.newInstance(activity, title, message, selectionOptionTitle);
        dialogFragment.setActionListener(onConfirmListener);
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        fragmentManager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_NONE);
        // Same rule as above: call this only while the activity's state is not yet saved.
        dialogFragment.show(fragmentManager, NotificationDialogFragment.class.getName());
    }
}
