/*
 * Shows a "Permission required" alert with a caller-supplied message; only the Continue button
 * triggers the system request for WRITE_EXTERNAL_STORAGE.
 */
package com.dalderen.helpers;

import android.Manifest;
import android.app.Activity;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.dalderen.R;

/**
 * Asks the user for the storage write permission.
 */
public class PermissionDialog
{
    private static void requestStoragePermission(Activity activity)
    {
        final String[] permissions = new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE };
        // Request code 31 is what the activity's onRequestPermissionsResult receives to match this
        // request.
        ActivityCompat.requestPermissions(activity, permissions, 31);
    }

    public static void showPermissionDialog(final String message, final Activity activity)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIcon(R.drawable.ic_alert_octagon);
        builder.setMessage(message).setTitle("Permission required");

        builder.setPositiveButton("Continue", (dialog, which) -> requestStoragePermission(activity));

        // A null listener just dismisses the dialog without requesting anything.
        builder.setNegativeButton("Not now", null);

        // CREATE DIALOG
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
